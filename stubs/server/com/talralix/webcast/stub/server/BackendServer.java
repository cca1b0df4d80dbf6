package com.talralix.webcast.stub.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (test scope): HTTPS on 127.0.0.1 for every host the app names (stubs/server/hosts
 * maps them there), answering from the data set in stubs/server/data. Endpoints are matched case-insensitively by
 * the last path segment; /media/ and /images/ serve generated files with byte ranges. Every answer carries a Date.
 */
public class BackendServer {
    private static final Pattern DEVICE = Pattern.compile("(?i)deviceid=(-?\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final int port;
    private final Path keyStore;
    final Store store;
    private final Api api;
    private final Pages pages;
    private HttpsServer server;
    private ExecutorService executor;
    private volatile boolean offline;
    private volatile int bytesPerSecond;
    private volatile String failing;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();

    public BackendServer() throws IOException {
        this(443, Paths.get("stubs/server/data"), Paths.get("target/stub-server/server.p12"));
    }

    public BackendServer(int port, Path dataDir, Path keyStore) throws IOException {
        this.port = port;
        this.keyStore = keyStore;
        store = new Store(dataDir);
        api = new Api(this);
        pages = new Pages(store);
    }

    public synchronized void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // listens where the JVM resolves the app's host names (stubs/server/hosts: 127.0.0.1)
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.webcast.example"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server == null ? port : server.getAddress().getPort();
    }

    /** While offline every request has its connection closed, and media bodies being sent are cut. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** Sends media and image bodies at this rate (0: at once), so a download can be caught midway. */
    public void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /** Requests whose path and query hold this text (any case) answer 500; null clears it. */
    public void setFailing(String pathFragment) {
        failing = pathFragment == null ? null : pathFragment.toLowerCase(Locale.ROOT);
    }

    public void setVersionCode(int versionCode) {
        synchronized (store) {
            ((ObjectNode) store.config.get("version")).put("version_code", versionCode);
        }
    }

    /** The flag sent on paid media for a device holding no package in force (data: config.lockedFlag). */
    public void setLockedFlag(String flag) {
        synchronized (store) {
            store.config.put("lockedFlag", flag);
        }
    }

    public int requestCount(String pathFragment) {
        int n = 0;
        for (String r : requests) {
            n += r.toLowerCase(Locale.ROOT).contains(pathFragment.toLowerCase(Locale.ROOT)) ? 1 : 0;
        }
        return n;
    }

    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Each report sent to sendError: subjectPostfix, errMsg, deviceId, time. */
    public List<Map<String, String>> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    /** The profile of a device (logged in or from data/profiles.json), or null. */
    public ObjectNode profile(String deviceId) {
        synchronized (store) {
            return store.profiles.get(deviceId);
        }
    }

    /**
     * Changes the record of a category, event or satsang ("categories", "events", "satsangs"; by id) and marks it as
     * changed now, so that syncs with datelastfetched send it again. False when there is no such record.
     */
    public boolean edit(String kind, int id, Consumer<ObjectNode> change) {
        synchronized (store) {
            ObjectNode n = kind.equals("categories") ? Store.find(store.categories, "CategoryID", id)
                    : kind.equals("events") ? Store.find(store.events, "ProductID", id) : store.satsang(id);
            if (n != null) {
                change.accept(n);
                n.put("_modified", LocalDateTime.now().toString());
            }
            return n != null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String uri = ex.getRequestURI().toString();
            requests.add(uri);
            if (offline) {
                throw new IOException("offline");
            }
            Reply reply;
            String f = failing;
            if (f != null && uri.toLowerCase(Locale.ROOT).contains(f)) {
                reply = Reply.text(500, "Server error");
            } else {
                Req r = new Req(ex);
                synchronized (store) {
                    reply = api.handle(r);
                    reply = reply != null ? reply : pages.handle(r);
                }
                reply = reply != null ? reply : Reply.html(404, Pages.page("Not found", "<p>No page at " + Pages.esc(r.path) + "</p>"));
            }
            send(ex, reply);
        }
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        var h = ex.getResponseHeaders();
        h.set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        h.set("Content-Type", reply.type);
        if (reply.location != null) {
            h.set("Location", reply.location);
        }
        byte[] body = reply.body;
        int code = reply.code, from = 0, to = body.length - 1;
        if (reply.ranged) {
            h.set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
                } else {
                    from = Integer.parseInt(m.group(1));
                    to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
                }
                if (from >= body.length || from > to) {
                    h.set("Content-Range", "bytes */" + body.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
        }
        int length = to - from + 1;
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        int rate = reply.ranged ? bytesPerSecond : 0;
        for (int at = from; at <= to; ) {
            int n = rate > 0 ? Math.min(to + 1 - at, Math.max(1, rate / 10)) : to + 1 - at;
            out.write(body, at, n);
            at += n;
            if (rate > 0) {
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                if (offline) {
                    throw new IOException("offline");
                }
            }
        }
    }

    /** A request: its endpoint name (last path segment, lower case, without ".ashx"), query and device. */
    static final class Req {
        final String path, name, method;
        final Map<String, String> q = new HashMap<>();
        final String device;

        Req(HttpExchange ex) {
            path = ex.getRequestURI().getPath();
            method = ex.getRequestMethod();
            name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT).replace(".ashx", "");
            String raw = ex.getRequestURI().getRawQuery();
            raw = raw == null ? "" : raw;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i).toLowerCase(Locale.ROOT), decode(kv.substring(i + 1)));
                }
            }
            // The event-detail URLs lack the '&' before deviceid ("enableExternal=1deviceid=-1").
            Matcher m = DEVICE.matcher(raw);
            String d = q.containsKey("deviceid") ? q.get("deviceid") : m.find() ? m.group(1) : "";
            device = d.matches("\\d+") ? d : null;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String get(String key) {
            return q.getOrDefault(key.toLowerCase(Locale.ROOT), "");
        }

        boolean has(String key) {
            return q.containsKey(key.toLowerCase(Locale.ROOT));
        }
    }

    static final class Reply {
        final int code;
        final String type, location;
        final byte[] body;
        final boolean ranged;

        Reply(int code, String type, byte[] body, boolean ranged, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.ranged = ranged;
            this.location = location;
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), false, null);
        }

        static Reply html(int code, String html) {
            return new Reply(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), false, null);
        }

        static Reply file(String type, byte[] body) {
            return new Reply(200, type, body, true, null);
        }

        static Reply redirect(String location) {
            return new Reply(302, "text/html; charset=utf-8", new byte[0], false, location);
        }
    }

    /** Runs the stand-in until the process ends: [port [data dir [key store]]]. */
    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 443,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"),
                Paths.get(args.length > 2 ? args[2] : "target/stub-server/server.p12"));
        s.start();
        System.out.println("Stand-in backend on https://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
