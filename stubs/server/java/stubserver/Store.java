// Stand-in for the OA server the app talks to: the in-memory store behind every call, seeded from
// /oaserver-seed.json. Keys starting with "_" are the server's own (passwords, owners, recipients)
// and never leave it; "{P}" in stored text is replaced by the caller's base address in replies.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Store {

    final JsonObject db;
    /** Phone login codes: phone -> the code last issued. */
    final Map<String, String> codes = new HashMap<String, String>();
    /** Files uploaded at run time, by name (served under /files/). */
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    /** Head photos uploaded at run time, by user guid. */
    final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /** Chat files uploaded at run time, by message id. */
    final Map<String, StoredFile> imFiles = new HashMap<String, StoredFile>();
    /** SequenceIds of chat users that are logged in (users.login seen, no users.logout since). */
    final java.util.Set<String> online = new java.util.HashSet<String>();
    final Random random = new Random();

    static class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    Store(JsonObject db) {
        this.db = db;
    }

    static Store seeded() {
        return new Store(seedData());
    }

    /** Back to the seed: the data and everything uploaded, issued or logged in since. */
    synchronized void reset() {
        JsonObject seed = seedData();
        for (String k : new ArrayList<String>(db.keySet())) db.remove(k);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) db.add(e.getKey(), e.getValue());
        codes.clear();
        files.clear();
        photos.clear();
        imFiles.clear();
        online.clear();
    }

    static JsonObject seedData() {
        byte[] seed = OaServer.resourceBytes("oaserver-seed.json");
        if (seed == null) throw new IllegalStateException("oaserver-seed.json not found");
        // {D+n}: the date n days from today in the server's time zone (GMT+8, as getservertime.php
        // answers), so seeded schedules, mails and to-dos are current
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{D([+-]?\\d+)\\}").matcher(new String(seed, StandardCharsets.UTF_8));
        StringBuffer text = new StringBuffer();
        SimpleDateFormat day = format("yyyy-MM-dd");
        while (m.find()) {
            java.util.Calendar c = java.util.Calendar.getInstance(day.getTimeZone());
            c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
            m.appendReplacement(text, day.format(c.getTime()));
        }
        m.appendTail(text);
        JsonObject db = JsonParser.parseString(text.toString()).getAsJsonObject();
        for (JsonElement a : db.getAsJsonArray("alerts")) {
            a.getAsJsonObject().addProperty("FeedBackTime", s(a.getAsJsonObject(), "_Time").replace('-', '/'));
        }
        return db;
    }

    // ---- generic access ----

    JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    JsonObject find(String arrName, String key, String value) {
        for (JsonElement e : arr(arrName)) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> all(String arrName) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : arr(arrName)) l.add(e.getAsJsonObject());
        return l;
    }

    boolean remove(String arrName, JsonObject o) {
        return arr(arrName).remove(o);
    }

    static String s(JsonObject o, String key) {
        if (o == null || key == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A copy without the server's own "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (!en.getKey().startsWith("_")) c.add(en.getKey(), en.getValue().deepCopy());
        }
        return c;
    }

    static JsonArray strings(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static void addOnce(JsonArray a, String v) {
        if (!contains(a, v)) a.add(v);
    }

    static String guid() {
        return UUID.randomUUID().toString();
    }

    static String now(String pattern) {
        return format(pattern).format(new Date());
    }

    /** A date format in the server's time zone, GMT+8. */
    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return f;
    }

    // ---- users ----

    JsonObject user(String userGuid) {
        return find("users", "UserGuid", userGuid);
    }

    JsonObject userByLogin(String loginId) {
        for (JsonObject u : all("users")) {
            if (s(u, "LoginID").equalsIgnoreCase(loginId == null ? "" : loginId.trim())) return u;
        }
        return null;
    }

    JsonObject userByPhone(String phone) {
        return phone == null || phone.trim().isEmpty() ? null : find("users", "Mobile", phone.trim());
    }

    JsonObject userBySequence(String seq) {
        return find("users", "SequenceId", seq);
    }

    String displayName(String userGuid) {
        return s(user(userGuid), "DisplayName");
    }

    /** Issues a fresh 6-digit code for a known phone; null when no user has that phone. */
    String issueCode(String phone) {
        if (userByPhone(phone) == null) return null;
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone.trim(), code);
        return code;
    }

    /**
     * True for the code last issued to the phone: it stands as the phone's password (a phone login
     * keeps it as the account's password and logs in with it again at each start) until a new code
     * replaces it.
     */
    boolean checkCode(String phone, String code) {
        String issued = phone == null ? null : codes.get(phone.trim());
        return issued != null && issued.equals(code == null ? "" : code.trim());
    }

    // ---- passwords ----

    /**
     * The password as typed, from what the client sent: plain, or EncryptUtil.encrypt'ed (Base64 of
     * AES/ECB/PKCS5Padding, key = MD5 of "EncryptUtil"), which the server decrypts.
     */
    static String passwordPlain(String sent) {
        if (sent == null) return "";
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    java.security.MessageDigest.getInstance("MD5").digest("EncryptUtil".getBytes(StandardCharsets.UTF_8)), "AES"));
            return new String(c.doFinal(java.util.Base64.getDecoder().decode(sent.trim())), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return sent;
        }
    }

    static boolean passwordMatches(String stored, String sent) {
        return !stored.isEmpty() && (stored.equals(sent) || stored.equals(passwordPlain(sent)));
    }

    // ---- files ----

    /** A file by the name it is served under, else a net-disk file by its FileName (the client asks /files/{FileName}). */
    synchronized StoredFile file(String name) {
        StoredFile f = files.get(name);
        if (f != null) return f;
        byte[] b = OaServer.resourceBytes("files/" + name);
        if (b != null) return new StoredFile(name, b);
        JsonObject disk = find("diskFiles", "FileName", name);
        if (disk == null || s(disk, "_File").isEmpty() || s(disk, "_File").equals(name)) return null;
        f = file(s(disk, "_File"));
        return f == null ? null : new StoredFile(name, f.bytes);
    }

    /** Keeps an uploaded file under a unique name and returns the name it is served under. */
    synchronized String keepFile(String fileName, byte[] bytes) {
        String name = fileName == null || fileName.isEmpty() ? "upload.bin" : fileName.replace('/', '_').replace('\\', '_');
        if (files.containsKey(name) || OaServer.resourceBytes("files/" + name) != null) {
            name = guid().substring(0, 8) + "_" + name;
        }
        files.put(name, new StoredFile(name, bytes));
        return name;
    }

    /** The address a kept file is served at: its name percent-encoded, as an HTTP request line takes it. */
    static String fileUrl(String name) {
        return "{P}/files/" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** xzrd attachment upload: each file part becomes an attachment of attachGuid. */
    synchronized int saveUploads(List<OaServer.Part> parts, String attachGuid, String userGuid) {
        int n = 0;
        for (OaServer.Part p : parts) {
            if (p.filename == null) continue;
            String name = keepFile(p.filename, p.bytes);
            JsonObject a = new JsonObject();
            a.addProperty("AttachGuid", guid());
            a.addProperty("ClientGuid", attachGuid == null ? "" : attachGuid);
            a.addProperty("AttachFileName", p.filename);
            a.addProperty("AttachFileSize", String.valueOf(p.bytes.length));
            a.addProperty("AttachDownLoadUrl", fileUrl(name));
            a.addProperty("_UserGuid", userGuid == null ? "" : userGuid);
            arr("attachments").add(a);
            n++;
        }
        return n;
    }

    synchronized byte[] photo(String userGuid) {
        byte[] b = userGuid == null ? null : photos.get(userGuid);
        return b != null ? b : OaServer.resourceBytes("files/photo.png");
    }

    // ---- app config and update ----

    synchronized String appConfig(String base) {
        JsonArray out = new JsonArray();
        for (JsonObject m : all("apps")) out.add(pub(m));
        return out.toString().replace("{P}", base);
    }

    synchronized String updateXml(String base) {
        JsonObject u = db.getAsJsonObject("update");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
        for (String tag : new String[]{"version", "updatetitle", "confirmtitle", "updatetime", "must", "updateurl", "updateinfo"}) {
            sb.append('<').append(tag).append('>').append(xml(s(u, tag).replace("{P}", base))).append("</").append(tag).append('>');
        }
        return sb.append("</update>").toString();
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
