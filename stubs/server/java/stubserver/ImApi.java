// Stand-in for the OA server the app talks to: the chat server. HTTP actions under {P}/im/ answer XML
// with <errorcode>; the router (MqttRouter) feeds the offline lists and the online states kept here.
// An IM user is known by its SequenceId.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ImApi {

    final Store st;

    ImApi(Store st) {
        this.st = st;
    }

    static String s(JsonObject o, String k) {
        return Store.s(o, k);
    }

    static String ok(String inner) {
        return "<response><errorcode>0</errorcode>" + inner + "</response>";
    }

    static String error(String code) {
        return "<response><errorcode>" + code + "</errorcode></response>";
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + Store.xml(value) + "</" + name + ">";
    }

    /** The public fields of a group or room as tags. */
    static String fields(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) sb.append(tag(e.getKey(), e.getValue().getAsString()));
        }
        return sb.toString();
    }

    static boolean member(JsonObject groupOrRoom, String seq) {
        for (JsonElement m : Store.strings(groupOrRoom, "_Members")) {
            if (seq.equals(s(m.getAsJsonObject(), "memberid"))) return true;
        }
        return false;
    }

    String call(String action, Map<String, String> q) {
        synchronized (st) {
            return dispatch(action, q);
        }
    }

    String dispatch(String action, Map<String, String> q) {
        String user = q.getOrDefault("userid", "");
        switch (action) {
            case "admin/getservertime.php":
                return Store.now("yyyy-MM-dd HH:mm:ss");
            case "getgroups":
            case "getrooms": {
                boolean groups = action.equals("getgroups");
                if (st.userBySequence(user) == null) return error("1");
                StringBuilder sb = new StringBuilder();
                for (JsonObject g : st.all(groups ? "imGroups" : "imRooms")) {
                    if (member(g, user)) sb.append("<item>").append(fields(g)).append("</item>");
                }
                String list = groups ? "groups" : "rooms";
                return ok("<" + list + ">" + sb + "</" + list + ">");
            }
            case "getgroup":
            case "getroom": {
                boolean group = action.equals("getgroup");
                JsonObject g = st.find(group ? "imGroups" : "imRooms", group ? "groupid" : "roomid", q.get(group ? "groupid" : "roomid"));
                return g == null ? error("1") : ok(fields(g));
            }
            case "getgroupmembers":
            case "getroommembers": {
                boolean group = action.equals("getgroupmembers");
                JsonObject g = st.find(group ? "imGroups" : "imRooms", group ? "groupid" : "roomid", q.get(group ? "groupid" : "roomid"));
                if (g == null) return error("1");
                StringBuilder sb = new StringBuilder();
                for (JsonElement e : Store.strings(g, "_Members")) {
                    JsonObject m = e.getAsJsonObject();
                    sb.append("<item>").append(tag("memberid", s(m, "memberid")))
                            .append(tag("name", s(st.userBySequence(s(m, "memberid")), "DisplayName")))
                            .append(tag("ismanager", s(m, "ismanager"))).append(tag("jointime", s(m, "jointime"))).append("</item>");
                }
                String list = group ? "groupmembers" : "roommembers";
                return ok("<" + list + ">" + sb + "</" + list + ">");
            }
            case "getuserloginstatus":
                if (st.userBySequence(user) == null) return error("1");
                return ok(tag("loginstatus", st.online.contains(user) ? "2" : "0"));
            case "getofflinemessages":
                return offline(user, "0", q.get("top"));
            case "getgroupofflinemessages":
                return offline(user, "1", q.get("top"));
            case "getroomofflinemessages":
                return offline(user, "2", q.get("top"));
            case "getuser": {
                JsonObject u = st.userBySequence(user);
                if (u == null) return error("1");
                String fields = q.getOrDefault("fields", "userguid,displayname,loginid");
                StringBuilder sb = new StringBuilder();
                for (String f : fields.split(",")) {
                    String key = f.trim().toLowerCase();
                    String v = key.equals("userguid") ? s(u, "UserGuid") : key.equals("displayname") ? s(u, "DisplayName") : key.equals("loginid") ? s(u, "LoginID") : null;
                    if (v != null) sb.append(tag(key, v));
                }
                return ok(sb.toString());
            }
        }
        return error("404");
    }

    /** Messages of one chat type waiting for the user, grouped per partner / group / room. */
    String offline(String user, String chatType, String top) {
        if (st.userBySequence(user) == null) return error("1");
        int max = JsonApi.num(top == null ? "" : top, Integer.MAX_VALUE);
        Map<String, StringBuilder> contacts = new LinkedHashMap<String, StringBuilder>();
        int n = 0;
        for (JsonObject m : st.all("imOffline")) {
            if (n >= max) break;
            if (!user.equals(s(m, "_To")) || !chatType.equals(s(m, "_ChatType"))) continue;
            String key = s(m, "_Contact");
            StringBuilder sb = contacts.get(key);
            if (sb == null) contacts.put(key, sb = new StringBuilder());
            sb.append("<message>").append(tag("id", s(m, "id"))).append(tag("sender", s(m, "sender")))
                    .append(tag("content", s(m, "content"))).append(tag("sendtime", s(m, "sendtime")))
                    .append(tag("filesize", s(m, "filesize"))).append("</message>");
            n++;
        }
        StringBuilder out = new StringBuilder("<contacts>");
        for (Map.Entry<String, StringBuilder> c : contacts.entrySet()) {
            out.append("<contact>");
            if (chatType.equals("0")) {
                out.append(tag("userid", c.getKey()));
            } else {
                out.append(tag("userid", user)).append(tag(chatType.equals("1") ? "groupid" : "roomid", c.getKey()));
            }
            out.append("<messages>").append(c.getValue()).append("</messages></contact>");
        }
        return ok(out.append("</contacts>").toString());
    }

    /** Keeps a routed message for a receiver that is not logged in, until the receiver reports it. */
    static void keepOffline(Store st, String to, String chatType, String contact, String id, String sender, String content, String sendTime, String fileSize) {
        JsonObject m = new JsonObject();
        m.addProperty("_To", to);
        m.addProperty("_ChatType", chatType);
        m.addProperty("_Contact", contact);
        m.addProperty("id", id);
        m.addProperty("sender", sender);
        m.addProperty("content", content);
        m.addProperty("sendtime", sendTime);
        m.addProperty("filesize", fileSize);
        st.arr("imOffline").add(m);
    }

    /** Drops reported ids ("a|b|c") from the user's offline list. */
    static void acknowledge(Store st, String user, String ids) {
        List<String> l = java.util.Arrays.asList(ids.split("\\|"));
        for (JsonObject m : st.all("imOffline")) {
            if (user.equals(s(m, "_To")) && l.contains(s(m, "id"))) st.remove("imOffline", m);
        }
    }

    /** uploadfile: keeps the file part under the message id; "0" = stored. */
    String upload(Map<String, String> q, List<OaServer.Part> parts) {
        String id = q.getOrDefault("id", "");
        OaServer.Part file = null;
        for (OaServer.Part p : parts) {
            if (p.name != null && p.filename == null) q.put(p.name, new String(p.bytes, java.nio.charset.StandardCharsets.UTF_8));
            else if (p.filename != null) file = p;
        }
        id = q.getOrDefault("id", id);
        if (file == null || id.isEmpty()) return "1";
        synchronized (st) {
            st.imFiles.put(id, new Store.StoredFile(q.getOrDefault("filename", file.filename), file.bytes));
        }
        return "0";
    }
}
