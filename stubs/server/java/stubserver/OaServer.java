// Stand-in for the OA server the app talks to (the real one cannot be had): routes every HTTP call
// of the wire contract (JSON API, SOAP, IM actions, app config, update, files, pages) on 127.0.0.1,
// and stands in for the file preview server as well (a file's address after the first slash).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OaServer implements HttpHandler {

    final Store store;
    final JsonApi jsonApi;
    final SoapApi soapApi;
    final ImApi imApi;
    private HttpServer server;
    private MqttRouter router;
    private ExecutorService executor;

    OaServer(Store store) {
        this.store = store;
        this.jsonApi = new JsonApi(store);
        this.soapApi = new SoapApi(store);
        this.imApi = new ImApi(store);
    }

    /** Starts a server with a fresh store seeded from /oaserver-seed.json; port 0 = any free port. */
    public static OaServer start(int port) {
        try {
            OaServer s = new OaServer(Store.seeded());
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.server.createContext("/", s);
            s.executor = Executors.newCachedThreadPool();
            s.server.setExecutor(s.executor);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value to store under MOAConfigKeys_ip. */
    public String hostPort() {
        return "127.0.0.1:" + port();
    }

    /**
     * Routes chat through the MQTT broker on 127.0.0.1:brokerPort (the one the app uses): the router
     * subscribes to EpointMsgServerTopic and reconnects by itself when the broker comes (back).
     */
    public OaServer routeMqtt(int brokerPort) {
        if (router != null) router.stop();
        router = new MqttRouter(store, "127.0.0.1", brokerPort);
        router.start();
        return this;
    }

    /** Puts the store back to the seed data (for tests that need the seeded state). */
    public void reset() {
        store.reset();
    }

    /** The login code last texted to a phone (getCode), null when none was issued. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** Adds a user to the directory (as added on the PC side), e.g. to fill more than one GetWYList page. */
    public void addUser(String userGuid, String loginId, String displayName, String mobile) {
        synchronized (store) {
            JsonObject u = new JsonObject();
            u.addProperty("UserGuid", userGuid);
            u.addProperty("LoginID", loginId);
            u.addProperty("DisplayName", displayName);
            u.addProperty("Mobile", mobile);
            store.arr("users").add(u);
        }
    }

    /** True while the chat router is connected to the broker. */
    public boolean mqttConnected() {
        return router != null && router.connected;
    }

    /** True once the chat user's users.login has reached the router (his topic is subscribed by then). */
    public boolean online(String sequenceId) {
        synchronized (store) {
            return store.online.contains(sequenceId);
        }
    }

    /**
     * Dissolves a chat group or room (as done on the PC side): it leaves the store and each member gets
     * {"groupchat":{"dissolve":{"groupid":G}}} (rooms: "roomchat", "roomid") on im/{SequenceId}.
     */
    public boolean dissolveGroup(String groupOrRoomId) {
        synchronized (store) {
            for (String list : new String[]{"imGroups", "imRooms"}) {
                boolean group = list.equals("imGroups");
                JsonObject g = store.find(list, group ? "groupid" : "roomid", groupOrRoomId);
                if (g == null) continue;
                store.remove(list, g);
                for (JsonElement m : Store.strings(g, "_Members")) {
                    notifyMember(Store.s(m.getAsJsonObject(), "memberid"), group, "dissolve", groupOrRoomId, null);
                }
                return true;
            }
            return false;
        }
    }

    /** Takes a member out of a chat group or room; the member gets {"groupchat":{"removemember":{"groupid":G,"userid":U}}}. */
    public boolean removeGroupMember(String groupOrRoomId, String sequenceId) {
        synchronized (store) {
            for (String list : new String[]{"imGroups", "imRooms"}) {
                boolean group = list.equals("imGroups");
                JsonObject g = store.find(list, group ? "groupid" : "roomid", groupOrRoomId);
                if (g == null) continue;
                for (JsonElement m : Store.strings(g, "_Members")) {
                    if (sequenceId.equals(Store.s(m.getAsJsonObject(), "memberid"))) {
                        Store.strings(g, "_Members").remove(m);
                        notifyMember(sequenceId, group, "removemember", groupOrRoomId, sequenceId);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    void notifyMember(String seq, boolean group, String action, String id, String userId) {
        JsonObject f = new JsonObject();
        f.addProperty(group ? "groupid" : "roomid", id);
        if (userId != null) f.addProperty("userid", userId);
        if (router != null) router.publish(seq, MqttRouter.wrap(group ? "groupchat" : "roomchat", action, f));
    }

    public void stop() {
        if (router != null) router.stop();
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until killed: java stubserver.OaServer [port [mqtt-broker-port]] */
    public static void main(String[] args) {
        OaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) s.routeMqtt(Integer.parseInt(args[1]));
        System.out.println("OA server stand-in on " + s.hostPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");
        if (path.startsWith("/http:") || path.startsWith("/https:")) {
            String raw = ex.getRequestURI().getRawQuery();
            String page = preview(ex.getRequestURI().getRawPath().substring(1) + (raw == null ? "" : "?" + raw));
            send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/") || path.equals("/api")) {
            String method = path.length() > 5 ? path.substring(5) : "";
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            sendText(ex, 200, "application/json", jsonApi.call(method, body, base));
        } else if (path.startsWith("/services/") || path.startsWith("/WebService/")) {
            if ("GET".equals(ex.getRequestMethod())) {
                sendText(ex, 200, "text/xml", soapApi.wsdl(base + path));
            } else {
                String reply = soapApi.call(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                sendText(ex, reply.contains("<soap:Fault>") ? 500 : 200, "text/xml", reply); // SOAP 1.1: faults come with 500
            }
        } else if (path.equals("/im/uploadfile")) {
            sendText(ex, 200, "text/plain", imApi.upload(q, multipart(ex)));
        } else if (path.equals("/im/downloadfile")) {
            Store.StoredFile f;
            synchronized (store) {
                f = store.imFiles.get(q.getOrDefault("id", ""));
            }
            sendFile(ex, f);
        } else if (path.startsWith("/im/")) {
            String reply = imApi.call(path.substring(4), q);
            sendText(ex, 200, reply.startsWith("<") ? "text/xml" : "text/plain", reply);
        } else if (path.startsWith("/mobileconfig/appconfig/") && path.endsWith("/androidphone.xml")) {
            sendText(ex, 200, "text/plain", store.appConfig(base));
        } else if (path.startsWith("/mobileconfig/appconfig/") && seg.length == 5 && seg[3].equals("app")) {
            sendFile(ex, store.file(seg[4]));
        } else if (path.startsWith("/mobileconfig/updateclient/") && path.endsWith("/update_androidphone.xml")) {
            sendText(ex, 200, "text/xml", store.updateXml(base));
        } else if (path.startsWith("/mobileconfig/updateclient/") && path.endsWith("/android_phone.apk")) {
            sendFile(ex, store.file("android_phone.apk"));
        } else if (path.equals("/photo")) {
            byte[] photo = store.photo(q.get("UserGuid"));
            send(ex, photo == null ? 404 : 200, photo != null && photo[0] == (byte) 0xFF ? "image/jpeg" : "image/png", photo == null ? new byte[0] : photo);
        } else if (path.startsWith("/files/")) {
            sendFile(ex, store.file(path.substring(7)));
        } else if (path.startsWith("/appxzrd/api/Iphone/UpdateAttachFile_V6")) {
            List<Part> parts = multipart(ex);
            int saved = store.saveUploads(parts, q.get("AttachGuid"), q.get("UserGuid"));
            sendText(ex, 200, "text/plain", saved > 0 ? "1" : "0");
        } else if (path.startsWith("/OAWebService/")) {
            sendFile(ex, store.file(seg[seg.length - 1]));
        } else if (path.endsWith("/html/todo/form.html")) {
            String page;
            synchronized (store) {
                page = Todo.formPage(store, q.get("MessageItemGuid"));
            }
            send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/project.ejs.portal/html/") || path.startsWith("/html/")) {
            String rel = path.startsWith("/html/") ? path.substring(1) : path.substring("/project.ejs.portal/".length());
            byte[] page = resourceBytes(rel);
            send(ex, page == null ? 404 : 200, contentType(rel), page == null ? new byte[0] : page);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The preview page of the file at this address: its name, and a text file's content; null if it can't be had. */
    static String preview(String address) {
        String name = address.replaceAll("[?#].*", "");
        byte[] bytes;
        try {
            name = URLDecoder.decode(name.substring(name.lastIndexOf('/') + 1), "UTF-8");
            InputStream in = new java.net.URL(address).openStream();
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Store.xml(name)).append("</title></head><body><h3>").append(Store.xml(name)).append("</h3>");
        if (name.toLowerCase().endsWith(".txt")) {
            page.append("<pre>").append(Store.xml(new String(bytes, StandardCharsets.UTF_8))).append("</pre>");
        }
        return page.append("</body></html>").toString();
    }

    /** Sends a stored file, honouring a "Range: bytes=a-b" header with 206. */
    void sendFile(HttpExchange ex, Store.StoredFile f) throws IOException {
        if (f == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            // Only the single "bytes=first-last" or "bytes=first-" form is read. A suffix range
            // such as bytes=-500, which HTTP defines as the last 500 bytes, fails in parseInt, and
            // handle then answers 500. A list of ranges such as bytes=0-10,20-30 fails the same
            // way on its comma.
            int from = Integer.parseInt(r[0].trim());
            if (from >= f.bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + f.bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            int to = r.length > 1 && r[1].trim().length() > 0 ? Math.min(Integer.parseInt(r[1].trim()), f.bytes.length - 1) : f.bytes.length - 1;
            byte[] part = java.util.Arrays.copyOfRange(f.bytes, from, to + 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.bytes.length);
            send(ex, 206, contentType(f.name), part);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        send(ex, 200, contentType(f.name), f.bytes);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length)); // the JDK server leaves it out
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return m;
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    /** Parses a multipart/form-data request body; a plain body counts as one unnamed file part. */
    static List<Part> multipart(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        List<Part> parts = new ArrayList<Part>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            if (body.length > 0) {
                Part p = new Part();
                p.name = "file";
                p.filename = "upload.bin";
                p.bytes = body;
                parts.add(p);
            }
            return parts;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = headerParam(head, "name");
            p.filename = headerParam(head, "filename");
            int end = next - 2; // CRLF before the delimiter
            p.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static String headerParam(String head, String key) {
        // Only quoted values match. An unquoted parameter such as name=file, which
        // Content-Disposition also allows, gives null here.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Reads a file of stubs/server/data from the class path, else from the source tree. */
    static byte[] resourceBytes(String rel) {
        if (rel.contains("..")) return null;
        try {
            InputStream in = OaServer.class.getResourceAsStream("/" + rel);
            if (in != null) {
                try {
                    return readAll(in);
                } finally {
                    in.close();
                }
            }
            Path dir = Paths.get("stubs/server/data");
            Path p = dir.resolve(rel).normalize();
            return p.startsWith(dir) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
