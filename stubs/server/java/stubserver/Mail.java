// Stand-in for the OA server the app talks to: internal mail between the seeded users (a mail sent
// by one lands in the others' inboxes), mail sign-off, attachment upload, and the information lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Mail {

    static String s(JsonObject o, String k) {
        return Store.s(o, k);
    }

    /** The mails of one box of a user: "inbox", "task" (to sign, BoxType "1") or "unread". */
    static List<JsonObject> box(Store st, String me, String box) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : st.all("mails")) {
            boolean toMe = Store.contains(Store.strings(m, "_To"), me) || Store.contains(Store.strings(m, "_Cc"), me);
            if (!toMe || Store.contains(Store.strings(m, "_DeletedBy"), me)) continue;
            if (box.equals("task") && !"1".equals(s(m, "Notice"))) continue;
            if (box.equals("unread") && Store.contains(Store.strings(m, "_ReadBy"), me)) continue;
            rows.add(m);
        }
        JsonApi.sortDesc(rows, "SENDTIME");
        return rows;
    }

    static JsonObject row(JsonObject m, String me) {
        JsonObject r = Store.pub(m);
        r.remove("MailContent");
        r.addProperty("haveread", Store.contains(Store.strings(m, "_ReadBy"), me) || me.equals(s(m, "FromUserGuid")) ? "1" : "0");
        return r;
    }

    /** Null when the method is not a mail or information call. */
    static JsonObject dispatch(Store st, String method, JsonObject in) {
        String me = s(in, "UserGuid");
        switch (method) {
            case "Mail_GetList_V6":
            case "Mail_GetUnreadList_V6": {
                String box = method.equals("Mail_GetUnreadList_V6") ? "unread" : "1".equals(s(in, "BoxType")) ? "task" : "inbox";
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : box(st, me, box)) {
                    if (JsonApi.match(m, s(in, "KeyWord"), "Subject", "FROMDISPNAME", "MailContent")) rows.add(row(m, me));
                }
                JsonObject area = JsonApi.ua("MailList", JsonApi.page(rows, s(in, "CurrentPageIndex"), s(in, "PageSize"), "MailInfo"));
                area.addProperty("TotalCount", String.valueOf(rows.size()));
                return JsonApi.ok(area);
            }
            case "Mail_GetDetail_V6": {
                JsonObject m = readable(st, me, s(in, "MailGuid"));
                if (m == null) return JsonApi.refuse("邮件不存在");
                Store.addOnce(Store.strings(m, "_ReadBy"), me);
                JsonObject info = Store.pub(m);
                info.addProperty("haveread", "1");
                info.addProperty("ReceiverGuids", join(Store.strings(m, "_To")));
                info.addProperty("CCGuids", join(Store.strings(m, "_Cc")));
                JsonArray files = new JsonArray();
                for (JsonObject a : attachments(st, s(m, "MAILGUID"))) {
                    JsonObject f = attachView(a);
                    f.addProperty("AttachGuid", s(a, "AttachGuid"));
                    f.addProperty("ATTACHFILENAME", s(a, "AttachFileName"));
                    files.add(JsonApi.ua("SingleFile", f));
                }
                info.add("ATTACHList", files);
                // the feedback: who has signed the mail, and when
                JsonArray feedBacks = new JsonArray();
                for (JsonElement e : Store.strings(m, "_Signs")) {
                    JsonObject sign = e.getAsJsonObject();
                    if (!"1".equals(s(sign, "IsSign"))) continue;
                    JsonObject f = new JsonObject();
                    f.addProperty("DisplayName", s(sign, "SignName"));
                    f.addProperty("FeedBackTime", s(sign, "SignTime"));
                    f.addProperty("Content", "已签收");
                    feedBacks.add(JsonApi.ua("FeedBackInfo", f));
                }
                JsonObject area = JsonApi.ua("MailInfo", info);
                area.add("FeedBackList", feedBacks);
                return JsonApi.ok(area);
            }
            case "Mail_MarkRead_V6": {
                JsonObject m = readable(st, me, s(in, "MailGuid"));
                if (m == null) return JsonApi.refuse("邮件不存在");
                Store.addOnce(Store.strings(m, "_ReadBy"), me);
                return JsonApi.ok();
            }
            case "Mail_Delete_V6": {
                JsonObject m = readable(st, me, s(in, "MailGuid"));
                if (m == null) return JsonApi.refuse("邮件不存在");
                Store.addOnce(Store.strings(m, "_DeletedBy"), me);
                return JsonApi.ok();
            }
            case "Mail_Send_V6":
                return send(st, me, in);
            case "Mail_GetSignList_V6": {
                JsonObject m = readable(st, me, s(in, "MailGuid"));
                if (m == null) return JsonApi.refuse("邮件不存在");
                // the sender sees every recipient's item, a recipient his own
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonObject sign : Todo.toList(Store.strings(m, "_Signs"))) {
                    if (me.equals(s(m, "FromUserGuid")) || me.equals(s(sign, "UserGuid"))) items.add(sign);
                }
                return JsonApi.ok(JsonApi.ua("SignList", JsonApi.wrapAll(items, "SignInfo")));
            }
            case "Mail_Sign_V6": {
                JsonObject m = readable(st, me, s(in, "MailGuid"));
                if (m == null) return JsonApi.refuse("邮件不存在");
                List<String> guids = JsonApi.split(s(in, "Signs"));
                if (guids.isEmpty()) return JsonApi.refuse("请选择签收项");
                int signed = 0;
                for (JsonElement e : Store.strings(m, "_Signs")) {
                    JsonObject sign = e.getAsJsonObject();
                    if (guids.contains(s(sign, "SignGuid")) && me.equals(s(sign, "UserGuid"))) {
                        sign.addProperty("IsSign", "1");
                        sign.addProperty("SignTime", Store.now("yyyy-MM-dd HH:mm:ss"));
                        signed++;
                    }
                }
                return signed > 0 ? JsonApi.ok() : JsonApi.refuse("没有可签收的项");
            }
            case "Attach_Upload_V6":
                return upload(st, me, in);
            case "WebInfo_GetList_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject i : st.all("infos")) {
                    if (!s(in, "CategoryGuid").isEmpty() && !s(in, "CategoryGuid").equals(s(i, "CategoryGuid"))) continue;
                    if (!JsonApi.match(i, s(in, "KeyWord"), "Title", "InfoContent")) continue;
                    JsonObject r = Store.pub(i);
                    r.remove("InfoContent");
                    r.addProperty("IsRead", Store.contains(Store.strings(i, "_ReadBy"), me) ? "1" : "0");
                    rows.add(r);
                }
                JsonApi.sortDesc(rows, "InfoDate");
                JsonObject area = JsonApi.ua("InfoList", JsonApi.page(rows, s(in, "CurrentPageIndex"), s(in, "PageSize"), "Info"));
                area.addProperty("TotalCount", String.valueOf(rows.size()));
                return JsonApi.ok(area);
            }
            case "WebInfo_GetDetail_V6": {
                JsonObject i = st.find("infos", "InfoGuid", s(in, "InfoGuid"));
                if (i == null) return JsonApi.refuse("信息不存在");
                Store.addOnce(Store.strings(i, "_ReadBy"), me);
                JsonObject r = Store.pub(i);
                r.addProperty("IsRead", "1");
                return JsonApi.ok(r);
            }
        }
        return null;
    }

    static String join(JsonArray a) {
        String r = "";
        for (JsonElement e : a) r += e.getAsString() + ";";
        return r;
    }

    /** A mail the user may see: sent by or to the user, not deleted by the user. */
    static JsonObject readable(Store st, String me, String mailGuid) {
        JsonObject m = st.find("mails", "MAILGUID", mailGuid);
        if (m == null || Store.contains(Store.strings(m, "_DeletedBy"), me)) return null;
        boolean toMe = Store.contains(Store.strings(m, "_To"), me) || Store.contains(Store.strings(m, "_Cc"), me);
        return me.equals(s(m, "FromUserGuid")) || toMe ? m : null;
    }

    static List<JsonObject> attachments(Store st, String clientGuid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject a : st.all("attachments")) {
            if (!clientGuid.isEmpty() && clientGuid.equals(s(a, "ClientGuid"))) l.add(a);
        }
        return l;
    }

    /** An attachment as the lists show it: name, size, download address. */
    static JsonObject attachView(JsonObject a) {
        JsonObject f = new JsonObject();
        for (String k : new String[]{"AttachFileName", "AttachFileSize", "AttachDownLoadUrl"}) f.addProperty(k, s(a, k));
        return f;
    }

    static JsonObject send(Store st, String me, JsonObject in) {
        JsonObject from = st.user(me);
        if (from == null) return JsonApi.refuse("用户不存在");
        List<String> to = JsonApi.split(s(in, "ReceiverGuids"));
        List<String> cc = JsonApi.split(s(in, "CCGuids"));
        if (to.isEmpty()) return JsonApi.refuse("请选择收件人");
        if (s(in, "Subject").trim().isEmpty()) return JsonApi.refuse("请填写主题");
        String names = "";
        for (String g : to) {
            if (st.user(g) == null) return JsonApi.refuse("收件人不存在");
            names += st.displayName(g) + ";";
        }
        for (String g : cc) {
            if (st.user(g) == null) return JsonApi.refuse("抄送人不存在");
        }
        // the mail takes the outbox guid its attachments were uploaded under
        String guid = s(in, "OutboxGuid").isEmpty() || st.find("mails", "MAILGUID", s(in, "OutboxGuid")) != null ? Store.guid() : s(in, "OutboxGuid");
        JsonObject m = new JsonObject();
        m.addProperty("MAILGUID", guid);
        m.addProperty("Subject", s(in, "Subject"));
        m.addProperty("FromUserGuid", me);
        m.addProperty("FROMDISPNAME", s(from, "DisplayName"));
        m.addProperty("SENDTIME", Store.now("yyyy-MM-dd HH:mm:ss"));
        m.addProperty("MailContent", s(in, "Content"));
        m.addProperty("ReceiverNames", names);
        m.addProperty("Notice", s(in, "Notice"));
        m.addProperty("HasAttach", attachments(st, guid).isEmpty() ? "0" : "1");
        JsonArray toArr = new JsonArray(), ccArr = new JsonArray(), signs = new JsonArray();
        for (String g : to) toArr.add(g);
        for (String g : cc) ccArr.add(g);
        m.add("_To", toArr);
        m.add("_Cc", ccArr);
        if ("1".equals(s(in, "Notice"))) {
            for (String g : to) {
                JsonObject sign = new JsonObject();
                sign.addProperty("SignGuid", Store.guid());
                sign.addProperty("UserGuid", g);
                sign.addProperty("SignName", st.displayName(g));
                sign.addProperty("IsSign", "0");
                sign.addProperty("SignTime", "");
                signs.add(sign);
            }
        }
        m.add("_Signs", signs);
        st.arr("mails").add(m);
        List<String> all = new ArrayList<String>(to);
        all.addAll(cc);
        for (String g : all) JsonApi.alert(st, g, s(in, "Subject"), s(in, "Content"), s(from, "DisplayName"), guid);
        return JsonApi.ok(JsonApi.ua("MailGuid", guid));
    }

    /** One attachment as base64 (or, with no content, one already on the server) for a mail or a to-do. */
    static JsonObject upload(Store st, String me, JsonObject in) {
        String clientGuid = s(in, "ClientGuid");
        String attachGuid = s(in, "AttachGuid").isEmpty() ? Store.guid() : s(in, "AttachGuid");
        JsonObject a = st.find("attachments", "AttachGuid", attachGuid);
        if (s(in, "FileContent").isEmpty()) {
            if (a == null) return JsonApi.refuse("附件不存在");
            JsonObject copy = a.deepCopy();
            copy.addProperty("AttachGuid", Store.guid());
            copy.addProperty("ClientGuid", clientGuid);
            st.arr("attachments").add(copy);
            return JsonApi.ok(JsonApi.ua("AttachGuid", s(copy, "AttachGuid")));
        }
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(s(in, "FileContent"));
        String name = s(in, "AttachName").isEmpty() ? "attach.bin" : s(in, "AttachName");
        String served = st.keepFile(name, bytes);
        if (a != null) st.remove("attachments", a);
        a = new JsonObject();
        a.addProperty("AttachGuid", attachGuid);
        a.addProperty("ClientGuid", clientGuid);
        a.addProperty("AttachFileName", name);
        a.addProperty("AttachFileSize", String.valueOf(bytes.length));
        a.addProperty("AttachDownLoadUrl", Store.fileUrl(served));
        a.addProperty("ModuleName", s(in, "ModuleName"));
        a.addProperty("FileType", s(in, "FileType"));
        a.addProperty("_UserGuid", me);
        JsonObject todo = st.find("todos", "MessageItemGuid", clientGuid);
        if (todo != null) {
            a.addProperty("_Case", s(todo, "_Case"));
            JsonObject c = st.find("cases", "CaseGuid", s(todo, "_Case"));
            if ("PDF".equalsIgnoreCase(s(in, "FileType")) && c != null) c.addProperty("PdfUrl", served); // signed pdf
            if ("DOC".equalsIgnoreCase(s(in, "FileType")) && c != null) c.addProperty("ZwbjUrl", Store.fileUrl(served)); // edited body
        }
        st.arr("attachments").add(a);
        return JsonApi.ok(JsonApi.ua("AttachGuid", attachGuid));
    }
}
