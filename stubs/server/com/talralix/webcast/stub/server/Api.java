/*
 * Turns each request into a reply for the server. Paths under /images/ and /media/ become file
 * replies. Every other request is dispatched on its endpoint name to a builder that reads or
 * updates the shared Store and is serialised as JSON. An unknown name gives null, so the caller
 * can try its pages next. BackendServer.handle calls handle while holding the Store's lock, and
 * sendError reports go to the server's own list instead of the Store. A media ID joins a satsang
 * ID and a media type: details hands out id * 10 + t + 1, and partUrls and media split it back, so
 * 1234 means satsang 123, type 3.
 */
package com.talralix.webcast.stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talralix.webcast.stub.server.BackendServer.Reply;
import com.talralix.webcast.stub.server.BackendServer.Req;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's JSON endpoints and its media files (inventory §8 formats). */
final class Api {
    private final BackendServer server;
    private final Store st;

    Api(BackendServer server) {
        this.server = server;
        this.st = server.store;
    }

    /** The reply for a JSON or file endpoint, or null when the name is none of them. */
    Reply handle(Req r) throws JsonProcessingException {
        if (r.path.toLowerCase().startsWith("/images/")) {
            return Reply.file("image/png", st.image(r.name.replace(".png", "")));
        }
        if (r.path.toLowerCase().startsWith("/media/")) {
            String[] p = r.path.split("/");
            return media(r, p.length == 4 ? p[2] : "", p.length == 4 ? p[3].replaceAll("\\..*", "") : "");
        }
        JsonNode out;
        switch (r.name) {
            case "getevents_2": out = events(r); break;
            case "getcategories_2": out = since(st.categories, r); break;
            case "getextramenuitems_1": out = menu(r); break;
            case "getsubscriptionmessage_1": out = subscription(r); break;
            case "getupcomingwebcast": out = upcoming(); break;
            case "getactivescdevice": out = activeCodes(r); break;
            case "getuserprofilewithscstatus_1": out = profileStatus(r); break;
            case "getinapppackages": out = cleanAll(st.packages); break;
            case "activateinapppackage": out = activate(r); break;
            case "geteventsdetails_2": out = details(r); break;
            case "geteventfileurlallparts_1": return partUrls(r);
            case "getpartsinformation": out = partsInfo(r); break;
            case "livestreamingmessage": out = st.config.path("liveStreaming"); break;
            case "version_android.txt":
                return Reply.text(200, st.mapper.writeValueAsString(st.config.path("version")));
            case "senderror":
                Map<String, String> report = new LinkedHashMap<>();
                for (String k : new String[]{"subjectPostfix", "errMsg", "deviceId"}) {
                    report.put(k, r.get(k));
                }
                report.put("time", LocalDateTime.now().toString());
                server.errorReports.add(report);
                return Reply.text(200, "Error report recorded");
            case "geteventfile":
                return media(r, r.get("MediaID"), r.get("PartNum"));
            default:
                return null;
        }
        return new Reply(200, "application/json; charset=utf-8", st.mapper.writeValueAsBytes(out), false, null);
    }

    private ArrayNode array() {
        return st.mapper.createArrayNode();
    }

    private ArrayNode cleanAll(ArrayNode list) {
        ArrayNode a = array();
        list.forEach(n -> a.add(Store.clean(n)));
        return a;
    }

    private static LocalDateTime since(Req r) {
        try {
            return r.get("datelastfetched").isEmpty() ? null : LocalDateTime.parse(r.get("datelastfetched"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private ArrayNode since(ArrayNode list, Req r) {
        ArrayNode a = array();
        for (JsonNode n : list) {
            if (Store.changedSince(n, since(r))) {
                a.add(Store.clean(n));
            }
        }
        return a;
    }

    /** Events changed since datelastfetched (all without it), of one category when categoryid is given. */
    private ArrayNode events(Req r) {
        ArrayNode a = array();
        for (JsonNode e : since(st.events, r)) {
            if (!r.get("categoryid").isEmpty() && !r.get("categoryid").equals(e.path("CategoryID").asText())) {
                continue;
            }
            int[] counts = new int[4];
            for (JsonNode s : st.satsangs) {
                int kind = "PBSR".indexOf(s.path("_kind").asText("P"));
                if (s.path("ProductID").asInt() == e.path("ProductID").asInt() && kind >= 0) {
                    counts[kind]++;
                }
            }
            a.add(((ObjectNode) e).put("PravachanCount", counts[0]).put("BhaktiCount", counts[1])
                    .put("SpecialEventCount", counts[2]).put("RevisionSessionCount", counts[3]));
        }
        return a;
    }

    /** Items for guests ("_for":"guest"), for logged-in devices ("user") or for all; OrderBy is the 1-based position. */
    private ArrayNode menu(Req r) {
        ArrayNode a = array();
        String who = st.profile(r.device) == null ? "guest" : "user";
        for (JsonNode m : st.menu) {
            if (m.path("_for").asText(who).equals(who)) {
                a.add(Store.clean(m).put("OrderBy", a.size() + 1));
            }
        }
        return a;
    }

    /** The banner for a device without a package in force; nothing for one with a package. */
    private ArrayNode subscription(Req r) {
        ArrayNode a = array();
        if (st.activePackages(r.device).isEmpty()) {
            ObjectNode m = st.config.path("subscription").deepCopy();
            a.add(m.put("ButtonURL", Store.SITE + "Packages?deviceid=" + (r.device == null ? "-1" : r.device)));
        }
        return a;
    }

    private ArrayNode upcoming() {
        List<JsonNode> list = new ArrayList<>();
        String now = LocalDateTime.now().toString().replace('T', ' ');
        st.upcoming.forEach(u -> {
            if (u.path("eventTime").asText().compareTo(now) > 0) {
                list.add(u);
            }
        });
        list.sort((x, y) -> x.path("eventTime").asText().compareTo(y.path("eventTime").asText()));
        ArrayNode a = array();
        list.forEach(u -> a.add(Store.clean(u)));
        return a;
    }

    private ArrayNode activeCodes(Req r) {
        ArrayNode a = array();
        ObjectNode p = st.profile(r.device);
        if (p != null) {
            for (JsonNode c : p.withArray("codes")) {
                if (Store.isActive(c)) {
                    a.addObject().put("scratchCode", c.path("code").asText());
                }
            }
        }
        return a;
    }

    /**
     * [] for an unknown device; isActive false for a deactivated one; else one row per code sent that is expired or
     * unknown to the device (with the events it covered), or one row with no deleted code.
     */
    private ArrayNode profileStatus(Req r) {
        ArrayNode a = array();
        ObjectNode p = r.device == null ? null : st.profiles.get(r.device);
        if (p == null) {
            return a;
        }
        StringBuilder categories = new StringBuilder();
        st.categories.forEach(c -> categories.append(categories.length() > 0 ? "," : "").append(c.path("CategoryID").asInt()));
        for (String code : r.get("scratchcodes").split(",")) {
            if (code.trim().isEmpty() || !p.path("active").asBoolean()) {
                continue;
            }
            JsonNode held = null;
            for (JsonNode c : p.withArray("codes")) {
                held = c.path("code").asText().equals(code.trim()) ? c : held;
            }
            if (held == null || !Store.isActive(held)) {
                a.addObject().put("isActive", true).put("DeletedScratchCode", code.trim())
                        .put("DeletedProductIDs", held == null ? "" : held.path("products").asText())
                        .put("ActiveCategoryIDs", categories.toString());
            }
        }
        if (a.isEmpty()) {
            a.addObject().put("isActive", p.path("active").asBoolean()).put("DeletedScratchCode", "")
                    .put("DeletedProductIDs", "").put("ActiveCategoryIDs", categories.toString());
        }
        return a;
    }

    /** Activates a package (by ProductId in any case, or PackageId) for a logged-in device for one year. */
    private ArrayNode activate(Req r) {
        ArrayNode a = array();
        ObjectNode p = st.profile(r.device), pack = st.pack(r.get("packageId"));
        if (p == null || pack == null) {
            return a;
        }
        LocalDate from;
        try {
            from = LocalDate.parse(r.get("packagestartdate"));
        } catch (DateTimeParseException e) {
            from = LocalDate.now();
        }
        ArrayNode codes = p.withArray("codes");
        String code = "IAP-" + r.device + "-" + pack.path("PackageId").asInt() + "-" + (codes.size() + 1);
        String until = from.plusYears(1).minusDays(1).toString();
        codes.addObject().put("code", code).put("package", pack.path("ProductId").asText()).put("from", from.toString())
                .put("until", until).put("products", "");
        a.addObject().put("scratchCode", code).put("ValidUntil", until);
        return a;
    }

    /** The satsangs of event prodid with their media, part counts, sizes and the device's flags. */
    private ArrayNode details(Req r) {
        ArrayNode a = array();
        for (JsonNode s : st.satsangs) {
            if (!s.path("ProductID").asText().equals(r.get("prodid"))) {
                continue;
            }
            int id = s.path("Productvariantid").asInt();
            ObjectNode o = Store.clean(s).put("ToDelete", 0).put("SeparatorFlag", s.path("SeparatorFlag").asInt(0))
                    .put("SelfStudyKitURL", s.has("_kit") ? Store.SITE + "StudyKit?id=" + id : "");
            for (int t = 0; t < 5; t++) {
                String f = st.flag(s, t, r.device);
                if (t < 3) {
                    o.put(Store.PREFIX[t] + "Webcast", f);
                }
                o.put(Store.PREFIX[t] + "Download", f);
                if (st.parts(s, t) > 0) {
                    o.put(Store.PREFIX[t] + "MediaID", id * 10 + t + 1).put(Store.PREFIX[t] + "FileCount", st.parts(s, t))
                            .put(Store.PREFIX[t] + "FileSize", st.fileSize(s, t));
                }
            }
            a.add(o);
        }
        return a;
    }

    /** The parts' URLs on two of the stand-in's hosts, for a device allowed that media and stream type. */
    private Reply partUrls(Req r) throws JsonProcessingException {
        int mediaId = toInt(r.get("MediaID")), type = mediaId % 10 - 1;
        ObjectNode s = st.satsang(mediaId / 10);
        if (s == null || type < 0 || type > 4 || st.parts(s, type) == 0) {
            return Reply.text(404, "No such media");
        }
        String stream = r.get("streamtype").equalsIgnoreCase("D") ? "D" : "P";
        if (!st.allowed(s, type, r.device)) {
            return Reply.text(403, "Not allowed for this device");
        }
        ObjectNode o = st.mapper.createObjectNode();
        ArrayNode parts = o.putArray("EventWithAllParts");
        for (int p = 1; p <= st.parts(s, type); p++) {
            String path = "/media/" + mediaId + "/" + p + "." + Store.EXT[type] + "?deviceid="
                    + (r.device == null ? "-1" : r.device) + "&st=" + stream;
            int size = st.file(mediaId, p).length;
            ArrayNode urls = parts.addObject().put("PartNumber", p).putArray("PartURL");
            urls.addObject().put("server_name", "google").put("url", "https://www.media-portal.example" + path).put("file_size", size);
            urls.addObject().put("server_name", "webcast").put("url", "https://www.webcast.example" + path)
                    .put("file_size", String.valueOf(size));
        }
        if (s.has("_ext") && type < 3) {
            o.putObject("ExtMediaDetails").put("extMediaURL", s.path("_ext").asText());
        }
        return new Reply(200, "application/json; charset=utf-8", st.mapper.writeValueAsBytes(o), false, null);
    }

    private ArrayNode partsInfo(Req r) {
        ArrayNode a = array();
        int mediaId = toInt(r.get("mediaId"));
        try {
            for (int p = 1; st.file(mediaId, p) != null; p++) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(st.file(mediaId, p));
                a.addObject().put("partnumber", p).put("md5sum", String.format("%032x", new BigInteger(1, md5)));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    /** A part's bytes, for a device allowed that media. */
    private Reply media(Req r, String media, String part) {
        int mediaId = toInt(media), type = mediaId % 10 - 1;
        byte[] body = st.file(mediaId, toInt(part));
        if (body == null) {
            return Reply.text(404, "No such file");
        }
        if (!st.allowed(st.satsang(mediaId / 10), type, r.device)) {
            return Reply.text(403, "Not allowed for this device");
        }
        return Reply.file(type < 1 ? "audio/mpeg" : type < 3 ? "video/mp4" : "application/pdf", body);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
