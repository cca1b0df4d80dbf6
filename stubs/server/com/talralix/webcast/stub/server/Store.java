package com.talralix.webcast.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The stand-in backend's data: the JSON files of stubs/server/data, the profiles (devices) with their codes, the
 * entitlement flags and the media files made from the data (used under the server's lock on this object). Keys starting with "_" are internal and never sent.
 * A media id is the satsang id times 10 plus 1..5 for audio, video, hdvideo, pdf, hirespdf.
 */
final class Store {
    static final String[] TYPES = {"audio", "video", "hdvideo", "pdf", "hirespdf"};
    static final String[] PREFIX = {"Audio", "Video", "HighResVideo", "PDF", "HighResPDF"};
    static final String[] EXT = {"mp3", "mp4", "mp4", "pdf", "pdf"};
    static final String SITE = "https://www.webcast.example/app/WebcastApp/";

    final ObjectMapper mapper = new ObjectMapper();
    final ArrayNode categories, events, satsangs, upcoming, menu, packages;
    final ObjectNode config, pages;
    final Map<String, ObjectNode> profiles = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextDevice = 7001, nextProfile = 101;

    Store(Path dir) throws IOException {
        categories = (ArrayNode) read(dir, "categories");
        events = (ArrayNode) read(dir, "events");
        satsangs = (ArrayNode) read(dir, "satsangs");
        upcoming = (ArrayNode) read(dir, "upcoming");
        menu = (ArrayNode) read(dir, "menu");
        packages = (ArrayNode) read(dir, "packages");
        config = (ObjectNode) read(dir, "config");
        pages = (ObjectNode) read(dir, "pages");
        for (JsonNode p : read(dir, "profiles")) {
            profiles.put(p.get("deviceid").asText(), (ObjectNode) p);
        }
    }

    private JsonNode read(Path dir, String name) throws IOException {
        return mapper.readTree(dir.resolve(name + ".json").toFile());
    }

    /** A copy without the internal keys. */
    static ObjectNode clean(JsonNode node) {
        ObjectNode o = node.deepCopy();
        for (Iterator<String> it = o.fieldNames(); it.hasNext(); ) {
            if (it.next().startsWith("_")) {
                it.remove();
            }
        }
        return o;
    }

    static ObjectNode find(ArrayNode list, String key, int id) {
        for (JsonNode n : list) {
            if (n.path(key).asInt() == id) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    ObjectNode satsang(int id) {
        return find(satsangs, "Productvariantid", id);
    }

    static boolean changedSince(JsonNode n, LocalDateTime since) {
        return since == null || !LocalDateTime.parse(n.path("_modified").asText("2000-01-01T00:00:00")).isBefore(since);
    }

    int parts(JsonNode satsang, int type) {
        return satsang.path("_media").path(TYPES[type]).asInt(0);
    }

    /** The known, active profile of a device, or null. */
    ObjectNode profile(String device) {
        ObjectNode p = device == null ? null : profiles.get(device);
        return p != null && p.path("active").asBoolean() ? p : null;
    }

    static boolean isActive(JsonNode code) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(code.path("from").asText()))
                && !today.isAfter(LocalDate.parse(code.path("until").asText()));
    }

    ObjectNode pack(String idOrSku) {
        for (JsonNode p : packages) {
            if (p.path("ProductId").asText().equalsIgnoreCase(idOrSku) || p.path("PackageId").asText().equals(idOrSku)) {
                return (ObjectNode) p;
            }
        }
        return null;
    }

    /** The packages in force today for a device. */
    List<ObjectNode> activePackages(String device) {
        List<ObjectNode> list = new ArrayList<>();
        ObjectNode p = profile(device);
        if (p != null) {
            for (JsonNode c : p.withArray("codes")) {
                if (isActive(c) && pack(c.path("package").asText()) != null) {
                    list.add(pack(c.path("package").asText()));
                }
            }
        }
        return list;
    }

    /** "F" on samples; "A" on paid media only under a package in force (HD kinds need an HD one); else locked. */
    String flag(JsonNode satsang, int type, String device) {
        if (parts(satsang, type) == 0) {
            return "N";
        }
        if (satsang.path("_sample").asBoolean()) {
            return "F";
        }
        for (ObjectNode p : activePackages(device)) {
            if (type == 0 || type == 1 || type == 3 || p.path("_hd").asBoolean()) {
                return "A";
            }
        }
        return config.path("lockedFlag").asText("N");
    }

    boolean allowed(JsonNode satsang, int type, String device) {
        String f = flag(satsang, type, device);
        return f.equals("F") || f.equals("A");
    }

    /** The bytes of one part of a media, made once; null when there is no such part. */
    byte[] file(int mediaId, int part) {
        ObjectNode s = satsang(mediaId / 10);
        int type = mediaId % 10 - 1;
        if (s == null || type < 0 || type > 4 || part < 1 || part > parts(s, type)) {
            return null;
        }
        return cached(mediaId + "/" + part, () -> make(s, type, part));
    }

    private byte[] cached(String key, Supplier<byte[]> make) {
        byte[] b = files.get(key);
        if (b == null) {
            files.put(key, b = make.get());
        }
        return b;
    }

    private byte[] make(JsonNode s, int type, int part) {
        ObjectNode event = find(events, "ProductID", s.path("ProductID").asInt());
        String album = event == null ? "" : event.path("WebcastAppProductName").asText();
        JsonNode secs = config.path("seconds");
        switch (type) {
            case 0:
                return Media.mp3(s.path("WebcastAppEventName").asText() + " - Part " + part, config.path("artist").asText(),
                        album, image("event-" + s.path("ProductID").asText()), secs.path("audio").asInt(8));
            case 1:
            case 2:
                return Media.mp4(secs.path("video").asInt(6), type == 1 ? 512 : 2048);
            default:
                return Media.pdf(s.path("WebcastAppEventName").asText(), new String[]{s.path("Name").asText(), album,
                        s.path("Topic").asText(), type == 4 ? "High resolution" : "Notes"}, type == 4 ? 4 : 3,
                        type == 4 ? 600 : 300, type == 4 ? 800 : 400);
        }
    }

    /** A PNG whose colour follows its name. */
    byte[] image(String name) {
        return cached("image/" + name, () -> Media.png(name.hashCode() * 0x9e3779b1 >>> 8, 96));
    }

    String fileSize(JsonNode s, int type) {
        long total = 0;
        for (int p = 1; p <= parts(s, type); p++) {
            total += file(s.path("Productvariantid").asInt() * 10 + type + 1, p).length;
        }
        return (total + 1023) / 1024 + " KB";
    }

    /** Logs a device in: the same device (UUID) keeps its id, the same mobile number keeps its profile id. */
    ObjectNode login(String mobile, String name, String email, String uuid, String model, String os) {
        ObjectNode device = null, same = null;
        for (ObjectNode p : profiles.values()) {
            if (!uuid.isEmpty() && uuid.equals(p.path("deviceUUID").asText())) {
                device = p;
            }
            if (mobile.equals(p.path("mobileNo").asText())) {
                same = p;
            }
        }
        if (device == null) {
            device = mapper.createObjectNode().put("deviceid", String.valueOf(nextDevice++));
            device.putArray("codes");
            profiles.put(device.get("deviceid").asText(), device);
        }
        int profileId = same != null ? same.get("profileId").asInt() : nextProfile++;
        return device.put("profileId", profileId).put("get_involved_id", same != null ? same.get("get_involved_id").asInt() : profileId + 300)
                .put("mobileNo", mobile).put("name", name).put("email", email).put("deviceUUID", uuid)
                .put("deviceModel", model).put("deviceOs", os).put("active", true);
    }
}
