// Stands in for the MobileCare back-end servers (configuration, MCF JSON, file servlets, OTP,
// MMC meetings REST, CIM chat and the meeting chat WebSocket), working on in-memory state
// loaded from seed.json beside this file.
package mcstub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import dsstub.DsServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
    static final int PORT = Integer.getInteger("mcstub.port", 18080);
    static final int TLS_PORT = Integer.getInteger("mcstub.tlsport", 443);
    static final int WS_PORT = Integer.getInteger("mcstub.wsport", 18443);
    /** The loopback address to serve on (stubs/hosts maps the server names to it). */
    static final String BIND = System.getProperty("mcstub.host", "127.0.0.1");
    static final String BASE = "http://localhost:" + PORT;
    static final Map<String, byte[]> FILES = new HashMap<>();
    static final Map<WebSocket, String[]> ROOM = new HashMap<>();
    static JsonObject S;
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            reset();
            SSLContext ssl = tls();
            HttpServer http = null;
            HttpsServer https = null;
            // Another test JVM on this machine may hold the fixed ports: wait for it to finish.
            for (long end = System.currentTimeMillis() + 900000; https == null; ) {
                try {
                    http = HttpServer.create(new InetSocketAddress(BIND, PORT), 50);
                    https = HttpsServer.create(new InetSocketAddress(BIND, TLS_PORT), 50);
                } catch (java.net.BindException e) {
                    if (http != null) http.stop(0);
                    http = null;
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(1000);
                }
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            // the test JVM runs with -ea; Java-WebSocket's TLS channel asserts on states it then handles, killing its selector
            StubServer.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
            WebSocketServer ws = new Room(new InetSocketAddress(BIND, WS_PORT));
            // Java-WebSocket 1.3.4's TLS channel predates TLS 1.3 and stalls on it now and then
            ws.setWebSocketFactory(new CustomSSLWebSocketServerFactory(ssl, new String[]{"TLSv1.2"}, null));
            ws.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server start failed", e);
        }
    }

    public static void main(String[] a) throws Exception {
        start();
        System.out.println("config  https://primary-config.example:" + TLS_PORT + "/commonprov/Device\nmcf     " + BASE
                + "/mcf\notp     " + BASE + "/otp\nmmc     " + BASE + "/mmc/v1\nchat ws wss://localhost:" + WS_PORT + "/websocket/chat");
        Thread.currentThread().join();
    }

    public static synchronized void reset() {
        try {
            String seed = System.getProperty("mcstub.seed", "stubs/server/mcstub/seed.json");
            InputStream in = StubServer.class.getResourceAsStream("seed.json");
            String text = in != null ? new String(read(in), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            S = (JsonObject) times(new JsonParser().parse(text.replace("$BASE", BASE).replace("$PORT", String.valueOf(PORT)).replace("$WSS", "https://localhost:" + WS_PORT)), System.currentTimeMillis());
            FILES.clear();
            for (Map.Entry<String, JsonElement> e : S.remove("files").getAsJsonObject().entrySet())
                FILES.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            for (String k : new String[]{"sessions", "otp", "mmc-keys", "feedback"}) S.add(k, new JsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "@h" strings in the seed are times h hours from now (millis). */
    static JsonElement times(JsonElement e, long now) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(times(x.getValue(), now));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, times(a.get(i), now)); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("@-?[0-9.]+"))
            return new JsonPrimitive(now + (long) (Double.parseDouble(e.getAsString().substring(1)) * 3600000L));
        return e;
    }

    /** A part of the state as JSON, e.g. "messages", "users/dr.adams", "otp/rn.baker". */
    public static synchronized String state(String path) {
        return String.valueOf(at(path));
    }

    /** Sets key in a part of the state as an earlier exchange left it, e.g. the time in "messages/M2/status/rn.baker". */
    public static synchronized void put(String path, String key, String json) {
        at(path).getAsJsonObject().add(key, new JsonParser().parse(json));
    }

    static JsonElement at(String path) {
        JsonElement e = S;
        for (String p : path.split("/")) {
            if (p.isEmpty()) continue;
            if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
            if (e.isJsonArray()) {
                JsonElement f = null;
                for (JsonElement x : e.getAsJsonArray()) if (J.idOf(x.getAsJsonObject()).equals(p)) f = x;
                e = f == null && p.matches("\\d+") && Integer.parseInt(p) < e.getAsJsonArray().size() ? e.getAsJsonArray().get(Integer.parseInt(p)) : f;
            } else e = e.isJsonObject() ? e.getAsJsonObject().get(p) : null;
        }
        return e;
    }

    static SSLContext tls() throws Exception {
        File ks = File.createTempFile("mcstub", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "mcstub",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,dns:primary-config.example,dns:fallback-config.example,dns:config-server.example,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "mcstub", "-keypass", "mcstub")
                .redirectErrorStream(true).start();
        read(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        System.setProperty("mcstub.keystore", ks.getPath());
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, "mcstub".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "mcstub".toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static Map<String, String> query(String q) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static void handle(HttpExchange x) throws IOException {
        byte[] out;
        int code = 200;
        String type = "text/plain; charset=utf-8";
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            byte[] in = read(x.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                if (path.equals("/commonprov/Device") || path.equals("/mcf") || path.equals("/mcf/")) {
                    if (x.getRequestMethod().equals("GET")) out = "OK".getBytes();
                    else { out = ("while(1);" + Mcf.handle(query(body).get("jsonRequest"))).getBytes(StandardCharsets.UTF_8); type = "application/json"; }
                } else if (path.startsWith("/otp/")) {
                    out = Mcf.otp(path.substring(5), query(body).get("jsonRequest")).getBytes(StandardCharsets.UTF_8);
                    type = "application/json";
                } else if (path.startsWith("/mmc/v1/")) {
                    out = Mmc.handle(path.substring(8), q, body).getBytes(StandardCharsets.UTF_8);
                    type = "text/xml";
                } else if (path.startsWith("/CIM/")) {
                    out = Mmc.cim(path, body).getBytes(StandardCharsets.UTF_8);
                    type = "text/xml";
                } else if (path.startsWith("/mcf/Upload") || path.startsWith("/mcf/upload")) {
                    String name = path.equals("/mcf/UploadAvatarImage") ? q.get("fileName") != null ? q.get("fileName") : q.get("accountNo")
                            : path.substring(5).replaceAll("[Uu]pload|Android", "") + "-" + UUID.randomUUID().toString().substring(0, 8)
                            + (path.contains("ColdFeed") ? ".png" : "");
                    FILES.put(name, in);
                    if (q.containsKey("patientId")) J.ob(S, "upload-meta").add(name, J.o("patient-id", q.get("patientId"), "mrn", q.get("mrn")));
                    out = name.getBytes(StandardCharsets.UTF_8);
                } else {
                    String name = path.startsWith("/files/") ? URLDecoder.decode(path.substring(7), "UTF-8")
                            : q.containsKey("fileName") ? q.get("fileName") : q.containsKey("filename") ? q.get("filename")
                            : path.endsWith("LogoDownloadServlet") ? "logo.png" : null;
                    out = name == null ? null : FILES.get(name);
                    if (out == null) { code = 404; out = "not found".getBytes(); } else type = "application/octet-stream";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes();
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    /** Meeting room chat: /websocket/chat?username=&confid=&dispname=&sipusername= */
    static class Room extends WebSocketServer {
        Room(InetSocketAddress a) { super(a); }

        public void onStart() {}

        public void onOpen(WebSocket c, ClientHandshake h) {
            try {
                Map<String, String> q = query(URI.create(h.getResourceDescriptor()).getRawQuery());
                synchronized (ROOM) { ROOM.put(c, new String[]{q.get("username"), q.get("confid"), q.get("dispname")}); }
                room(c, info(q.get("username"), "has joined."));
                room(c, null);
                flush();
            } catch (IOException e) {
                c.close();
            }
        }

        public void onClose(WebSocket c, int code, String r, boolean remote) {
            synchronized (ROOM) {
                String[] u = ROOM.remove(c);
                if (u == null) return;
                ROOM.put(null, u);
                room(null, info(u[0], "has left."));
                room(null, null);
                ROOM.remove(null);
            }
        }

        public void onError(WebSocket c, Exception e) {}

        public void onMessage(WebSocket c, String m) {
            String[] me;
            synchronized (ROOM) { me = ROOM.get(c); }
            JsonObject j = new JsonParser().parse(m).getAsJsonObject(), o = new JsonObject();
            String a = J.s(j, "Action");
            if (a.equals("Chat")) {
                String to = J.s(j, "To");
                o.addProperty("type", "Chat"); o.addProperty("user", me[2]); o.addProperty("data", J.s(j, "Message"));
                o.addProperty("From", me[0]); o.addProperty("To", to);
                synchronized (ROOM) {
                    for (Map.Entry<WebSocket, String[]> e : ROOM.entrySet())
                        if (e.getKey() != null && e.getValue()[1].equals(me[1]) && (to.equals("togroup") || e.getValue()[0].equals(to) || e.getKey() == c)) e.getKey().send(o.toString());
                }
                synchronized (StubServer.class) {
                    JsonObject r = J.o("conf-id", me[1], "from", me[0], "to", to, "content", J.s(j, "Message"), "time", System.currentTimeMillis());
                    J.a(S, "room-chats").add(r);
                }
            } else if (a.equals("Info") && !J.s(j, "Message").startsWith("Connecting")) {
                room(c, info(me[0], J.s(j, "Message")));
            } else if (a.endsWith("PresenterEvent")) {
                boolean make = a.startsWith("Make");
                o.addProperty("type", a + "Ack"); o.addProperty("user", J.s(j, "presenter"));
                c.send(o.toString());
                JsonObject ev = J.o("type", make ? "ScreenshareStartedEvent" : "ScreenshareStoppedEvent", "share", String.valueOf(make),
                        "sessionKey", J.s(j, "sessionKey"), "presenter", J.s(j, "presenter"), "displayName", me[2]);
                room(c, ev);
            }
            flush();
        }

        /** Makes sure each frame queued for the room is written (Java-WebSocket 1.3.4, see DsServer.flush). */
        void flush() {
            List<WebSocket> all;
            synchronized (ROOM) { all = new ArrayList<>(ROOM.keySet()); }
            all.remove(null);
            DsServer.flush(this, all.toArray(new WebSocket[0]));
        }

        static JsonObject info(String user, String data) { return J.o("type", "Info", "user", user, "data", data); }

        /** Sends o (or, when null, the user list) to everyone else in c's room. */
        static void room(WebSocket c, JsonObject o) {
            synchronized (ROOM) {
                String conf = ROOM.get(c)[1];
                JsonArray list = new JsonArray();
                Set<String> seen = new HashSet<>();
                for (Map.Entry<WebSocket, String[]> e : ROOM.entrySet())
                    if (e.getKey() != null && e.getValue()[1].equals(conf) && seen.add(e.getValue()[0])) list.add(J.o("identityName", e.getValue()[0], "name", e.getValue()[2]));
                for (Map.Entry<WebSocket, String[]> e : ROOM.entrySet())
                    if (e.getKey() != null && e.getValue()[1].equals(conf) && (o == null || e.getKey() != c))
                        e.getKey().send((o != null ? o : J.o("type", "userlist", "list1", list)).toString());
            }
        }
    }
}
