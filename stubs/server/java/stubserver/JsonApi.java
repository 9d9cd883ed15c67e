// Stand-in for the OA server the app talks to: the JSON API (POST {P}/api/{method}), one dispatcher
// over the store. Replies use the envelope ReturnInfo/BusinessInfo/UserArea the client parses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class JsonApi {

    final Store st;

    JsonApi(Store st) {
        this.st = st;
    }

    String call(String method, String body, String base) {
        JsonObject in, out;
        try {
            in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope("0", "0", "请求不是JSON对象", null).toString();
        }
        synchronized (st) {
            out = dispatch(method, in);
        }
        return out.toString().replace("{P}", base);
    }

    // ---- envelope ----

    static JsonObject envelope(String returnCode, String businessCode, String description, JsonObject userArea) {
        JsonObject r = new JsonObject();
        JsonObject ri = new JsonObject();
        ri.addProperty("Code", returnCode);
        ri.addProperty("Description", "0".equals(returnCode) ? description : "");
        JsonObject bi = new JsonObject();
        bi.addProperty("Code", businessCode);
        bi.addProperty("Description", "0".equals(returnCode) ? "" : description);
        r.add("ReturnInfo", ri);
        r.add("BusinessInfo", bi);
        r.add("UserArea", userArea == null ? new JsonObject() : userArea);
        return r;
    }

    static JsonObject ok(JsonObject userArea) {
        return envelope("1", "1", "", userArea);
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    /** The call went through but the server refuses it (BusinessInfo.Code "0"). */
    static JsonObject refuse(String description) {
        return envelope("1", "0", description, null);
    }

    static JsonObject ua(String key, JsonElement value) {
        JsonObject u = new JsonObject();
        u.add(key, value);
        return u;
    }

    static JsonObject ua(String key, String value) {
        JsonObject u = new JsonObject();
        u.addProperty(key, value);
        return u;
    }

    // ---- list helpers ----

    static String p(JsonObject in, String key) {
        return Store.s(in, key);
    }

    static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** True when the keyword is empty or found in one of the keys' values. */
    static boolean match(JsonObject row, String kw, String... keys) {
        if (kw == null || kw.trim().isEmpty()) return true;
        for (String k : keys) {
            if (Store.s(row, k).toLowerCase().contains(kw.trim().toLowerCase())) return true;
        }
        return false;
    }

    /** Page pageIndex (1-based) of pageSize rows (all when the size is empty or 0), each wrapped as {wrap:row}. */
    static JsonArray page(List<JsonObject> rows, String pageIndex, String pageSize, String wrap) {
        int size = num(pageSize, 0);
        int index = Math.max(1, num(pageIndex, 1));
        int from = size <= 0 ? 0 : (index - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        JsonArray a = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject row = Store.pub(rows.get(i));
            a.add(wrap == null ? row : ua(wrap, row));
        }
        return a;
    }

    static JsonArray wrapAll(List<JsonObject> rows, String wrap) {
        return page(rows, "1", "", wrap);
    }

    static void sortDesc(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.s(b, key).compareTo(Store.s(a, key));
            }
        });
    }

    static List<String> split(String list) {
        List<String> l = new ArrayList<String>();
        if (list == null) return l;
        for (String s : list.split("[;,]")) {
            if (!s.trim().isEmpty()) l.add(s.trim());
        }
        return l;
    }

    // ---- dispatcher ----

    JsonObject dispatch(String method, JsonObject in) {
        String me = p(in, "UserGuid");
        switch (method) {
            // login and account
            case "UserLogin":
                return login(p(in, "LoginID"), p(in, "Password"));
            case "getCode": {
                String code = st.issueCode(p(in, "Phone"));
                return code == null ? refuse("手机号未登记") : ok(ua("Code", code));
            }
            case "Frame_LoginCheck_V6": {
                JsonObject u = st.user(me);
                return u == null ? refuse("用户不存在") : ok(loginArea(u));
            }
            case "Personal_GetDetail_V6": {
                JsonObject u = st.user(me);
                if (u == null) return refuse("用户不存在");
                JsonObject area = userInfo(u);
                area.addProperty("OUName", Store.s(st.find("ous", "OUGuid", Store.s(u, "OUGuid")), "OUName"));
                return ok(area);
            }
            case "PersonalMobile_Edit_V6":
                return editUser(me, "Mobile", p(in, "Mobile"));
            case "PersonalTelephoneOffice_Edit_V6":
                return editUser(me, "TelephoneOffice", p(in, "TelephoneOffice"));
            case "PersonalTelephoneHome_Edit_V6":
                return editUser(me, "TelephoneHome", p(in, "TelephoneHome"));
            case "PersonalEmail_Edit_V6":
                return editUser(me, "Email", p(in, "Email"));
            case "PersonalPasswod_Edit_V6": {
                JsonObject u = st.user(me);
                if (u == null) return refuse("用户不存在");
                if (!Store.passwordMatches(Store.s(u, "_Password"), p(in, "OldPassword"))) return refuse("原密码不正确");
                u.addProperty("_Password", Store.passwordPlain(p(in, "NewPassword")));
                return ok();
            }
            case "PersonalPhoto_Edit_V6": {
                if (st.user(me) == null) return refuse("用户不存在");
                if (p(in, "ImageBase64").isEmpty()) return refuse("没有图片");
                st.photos.put(me, java.util.Base64.getMimeDecoder().decode(p(in, "ImageBase64")));
                return ok(ua("PhotoUrl", "{P}/photo?UserGuid=" + me));
            }

            // contacts
            case "GetWYList": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject u : st.all("users")) {
                    if (match(u, p(in, "KeyWord"), "DisplayName", "LoginID", "Mobile") && match(u, p(in, "RDTuan"), "RDTuan")) {
                        JsonObject r = new JsonObject();
                        for (String k : new String[]{"UserGuid", "LoginID", "DisplayName", "SerialNum", "JB", "Partisan"}) r.addProperty(k, Store.s(u, k));
                        r.addProperty("Tel", Store.s(u, "Mobile"));
                        rows.add(r);
                    }
                }
                JsonObject area = ua("InfoList", page(rows, p(in, "PageIndex"), p(in, "PageSize"), null));
                area.addProperty("TotalCount", String.valueOf(rows.size()));
                return ok(area);
            }
            case "Address_GetAllOU_V6":
                return ok(ua("OuList", wrapAll(st.all("ous"), "OuInfo")));
            case "Address_GetAllSecond_V6":
                return ok(ua("InfoList", wrapAll(st.all("secondOUs"), "Info")));
            case "Address_GetUserDetail_V6": {
                JsonObject u = st.user(p(in, "ViewUserGuid"));
                return u == null ? refuse("用户不存在") : ok(ua("UserInfo", userInfo(u)));
            }
            case "Frame_MyAddressGroupList_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject g : st.all("addressGroups")) {
                    String owner = Store.s(g, "_Owner");
                    if (owner.isEmpty() || owner.equals(p(in, "OwnerUserGuid"))) rows.add(g);
                }
                return ok(ua("GroupList", wrapAll(rows, "GroupInfo")));
            }
            case "Frame_MyAddressBookList_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                JsonObject g = st.find("addressGroups", "GroupGuid", p(in, "GroupGuid"));
                if (g != null) {
                    for (JsonElement e : Store.strings(g, "_Members")) {
                        JsonObject u = st.user(e.getAsString());
                        if (u == null) continue;
                        JsonObject r = new JsonObject();
                        r.addProperty("ObjectGuid", Store.s(u, "UserGuid"));
                        r.addProperty("ObjectName", Store.s(u, "DisplayName"));
                        rows.add(r);
                    }
                }
                return ok(ua("UserList", wrapAll(rows, "UserInfo")));
            }

            // alerts and counts
            case "GetAlertNum": {
                String receiver = p(in, "ReceiveGuid").isEmpty() ? me : p(in, "ReceiveGuid");
                return ok(ua("SysAlertNum", ua("SystemMessageNum", String.valueOf(alerts(receiver).size()))));
            }
            case "OnlineMessage_GetSysAlertMessageList_V6": {
                List<JsonObject> rows = alerts(me);
                sortDesc(rows, "_Time");
                JsonObject sys = ua("InfoList", page(rows, p(in, "CurrentPageIndex"), p(in, "PageSize"), "Info"));
                sys.addProperty("TotalCount", String.valueOf(rows.size()));
                return ok(ua("SystemMessage", sys));
            }
            case "OnlineMessage_NoRemind_V6": {
                for (JsonElement e : in.has("MessageInfoList") ? in.getAsJsonArray("MessageInfoList") : new JsonArray()) {
                    JsonObject a = st.find("alerts", "InfoGuid", Store.s(e.getAsJsonObject().getAsJsonObject("MessageInfo"), "MessageItemGuid"));
                    if (a != null) a.addProperty("_NoRemind", "1");
                }
                return ok();
            }
            case "OnlineMessage_GetNewCount_V6": {
                int todos = 0;
                for (JsonObject t : st.all("todos")) if (me.equals(Store.s(t, "_Owner")) && !"1".equals(Store.s(t, "_Done"))) todos++;
                int mails = 0;
                for (JsonObject m : Mail.box(st, me, "inbox")) if (!Store.contains(Store.strings(m, "_ReadBy"), me)) mails++;
                JsonObject area = ua("NewWaitHandleCount", String.valueOf(todos));
                area.addProperty("NewMailsCount", String.valueOf(mails));
                return ok(area);
            }

            // net disk
            case "NetHardDisk_GetFolersView_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject f : st.all("folders")) {
                    if (visible(f, me) && Store.s(f, "ParentFolderGuid").equals(p(in, "ParentFolderGuid"))) rows.add(f);
                }
                return ok(ua("FolderList", wrapAll(rows, "FolderInfo")));
            }
            case "NetHardDisk_GetFilesView_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject f : st.all("diskFiles")) {
                    if (visible(f, me) && Store.s(f, "ParentFolderGuid").equals(p(in, "ParentFolderGuid"))) rows.add(f);
                }
                return ok(ua("ChildFilesList", wrapAll(rows, "ChildFilesInfo")));
            }
            case "NetHardDisk_CreatFolder_V6": {
                if (p(in, "FolderName").trim().isEmpty()) return refuse("文件夹名称为空");
                JsonObject f = new JsonObject();
                f.addProperty("FolderID", Store.guid());
                f.addProperty("FolderName", p(in, "FolderName"));
                f.addProperty("ParentFolderGuid", p(in, "ParentFolderGuid"));
                f.addProperty("CreateDate", Store.now("yyyy-MM-dd HH:mm:ss"));
                f.addProperty("_Owner", me);
                st.arr("folders").add(f);
                return ok(ua("FolderID", Store.s(f, "FolderID")));
            }
            case "NetHardDisk_CreatFile_V6": {
                if (p(in, "FileName").trim().isEmpty()) return refuse("文件名为空");
                JsonObject f = new JsonObject();
                f.addProperty("FileGuid", Store.guid());
                f.addProperty("FileName", p(in, "FileName"));
                f.addProperty("ParentFolderGuid", p(in, "ParentFolderGuid"));
                f.addProperty("FileSize", p(in, "FileContentLength"));
                f.addProperty("UploadDate", Store.now("yyyy-MM-dd HH:mm:ss"));
                f.addProperty("_Owner", me);
                String content = p(in, "FileContent");
                if (!content.isEmpty()) {
                    String name = st.keepFile(p(in, "FileName"), java.util.Base64.getMimeDecoder().decode(content));
                    f.addProperty("_File", name);
                }
                st.arr("diskFiles").add(f);
                return ok(ua("FileGuid", Store.s(f, "FileGuid")));
            }
            case "NetHardDisk_Delete_V6":
                return deleteDiskItem(p(in, "FileGuid"), me) ? ok() : refuse("文件不存在");
            case "NetHardDisk_SettingShare_V6":
            case "NetHardDisk_ShareFile_V6": {
                JsonObject f = diskItem(p(in, "FileGuid"));
                if (f == null || !me.equals(Store.s(f, "_Owner"))) return refuse("文件不存在");
                JsonArray shared = Store.strings(f, "_SharedWith");
                for (String g : split(p(in, "UserGuidList") + ";" + p(in, "ShareUserGuidList"))) {
                    if (st.user(g) == null) return refuse("人员不存在");
                    Store.addOnce(shared, g);
                }
                if ("ALL".equals(p(in, "RoleGuidList"))) f.addProperty("_SharedAll", "1");
                for (String ou : split(p(in, "OuGuidList"))) Store.addOnce(Store.strings(f, "_SharedOus"), ou);
                if (!p(in, "FromDateTime").isEmpty()) f.addProperty("_ShareFrom", p(in, "FromDateTime"));
                if (!p(in, "ToDateTime").isEmpty()) f.addProperty("_ShareTo", p(in, "ToDateTime"));
                return ok();
            }

            // schedule
            case "Schedule_GetList_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String from = day(p(in, "FromDateTime"));
                String to = day(p(in, "ToDateTime"));
                for (JsonObject s : st.all("schedules")) {
                    if (!me.equals(Store.s(s, "_Owner"))) continue;
                    if (!from.isEmpty() && day(Store.s(s, "ToDateTime")).compareTo(from) < 0) continue;
                    if (!to.isEmpty() && day(Store.s(s, "FromDateTime")).compareTo(to) > 0) continue;
                    if (match(s, p(in, "KeyWord"), "Subject", "Location", "ActivityDescription")) rows.add(s);
                }
                return ok(ua("ScheduleList", wrapAll(rows, "ScheduleInfo")));
            }
            case "Schedule_Add_V6":
            case "Schedule_Update_V6": {
                JsonObject s;
                if (method.equals("Schedule_Add_V6")) {
                    s = new JsonObject();
                    s.addProperty("ActivityID", Store.guid());
                    s.addProperty("_Owner", me);
                    st.arr("schedules").add(s);
                } else {
                    s = st.find("schedules", "ActivityID", p(in, "ActivityID"));
                    if (s == null || !me.equals(Store.s(s, "_Owner"))) return refuse("日程不存在");
                }
                if (p(in, "Subject").trim().isEmpty()) {
                    if (method.equals("Schedule_Add_V6")) st.remove("schedules", s);
                    return refuse("主题为空");
                }
                for (String k : new String[]{"Subject", "Location", "Importance", "ActivityDescription", "FromDateTime", "ToDateTime", "SendTime", "IFNotice"}) {
                    s.addProperty(k, p(in, k));
                }
                s.addProperty("TXMobile", p(in, "ReceivePhone"));
                return ok(ua("ActivityID", Store.s(s, "ActivityID")));
            }
            case "Schedule_Delete_V6": {
                JsonObject s = st.find("schedules", "ActivityID", p(in, "ActivityID"));
                if (s == null || !me.equals(Store.s(s, "_Owner"))) return refuse("日程不存在");
                st.remove("schedules", s);
                return ok();
            }

            // opinions
            case "Opinion_GetComm_V6":
                return ok(ua("OpinionList", wrapAll(st.all("commOpinions"), "OpinionInfo")));
            case "Opinion_GetUserOpinion_V6": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : st.all("userOpinions")) if (me.equals(Store.s(o, "_Owner"))) rows.add(o);
                return ok(ua("OpinionList", wrapAll(rows, "OpinionInfo")));
            }
        }
        JsonObject r = Todo.dispatch(st, method, in);
        if (r == null) r = Mail.dispatch(st, method, in);
        if (r == null) r = envelope("0", "0", "未知的接口: " + method, null);
        return r;
    }

    // ---- login ----

    JsonObject login(String loginId, String password) {
        JsonObject u = st.userByLogin(loginId);
        if (u != null && Store.passwordMatches(Store.s(u, "_Password"), password)) return ok(loginArea(u));
        JsonObject byPhone = st.userByPhone(loginId);
        if (byPhone != null && st.checkCode(loginId, password)) return ok(loginArea(byPhone));
        return refuse(u == null && byPhone == null ? "用户不存在" : "密码或验证码不正确");
    }

    static JsonObject loginArea(JsonObject u) {
        JsonObject a = new JsonObject();
        a.addProperty("UserGuid", Store.s(u, "UserGuid"));
        a.addProperty("UserName", Store.s(u, "DisplayName"));
        a.addProperty("isadmin", "1".equals(Store.s(u, "_IsAdmin")) ? "1" : "2");
        a.addProperty("LoginID", Store.s(u, "LoginID"));
        a.addProperty("DisplayName", Store.s(u, "DisplayName"));
        a.addProperty("OUGuid", Store.s(u, "OUGuid"));
        a.addProperty("SequenceId", Store.s(u, "SequenceId"));
        return a;
    }

    static JsonObject userInfo(JsonObject u) {
        JsonObject r = Store.pub(u);
        r.addProperty("PhotoUrl", "{P}/photo?UserGuid=" + Store.s(u, "UserGuid"));
        return r;
    }

    JsonObject editUser(String me, String key, String value) {
        JsonObject u = st.user(me);
        if (u == null) return refuse("用户不存在");
        u.addProperty(key, value);
        return ok();
    }

    // ---- alerts ----

    List<JsonObject> alerts(String receiver) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : st.all("alerts")) {
            if (receiver.equals(Store.s(a, "_Receiver")) && !"1".equals(Store.s(a, "_NoRemind"))) rows.add(a);
        }
        return rows;
    }

    /** Adds an alert for a user (new mail, new to-do). */
    static void alert(Store st, String receiver, String subject, String content, String from, String mailGuid) {
        JsonObject a = new JsonObject();
        a.addProperty("InfoGuid", Store.guid());
        a.addProperty("MailGuid", mailGuid);
        a.addProperty("Subject", subject);
        a.addProperty("Content", content);
        a.addProperty("DisplayName", from);
        a.addProperty("FeedBackTime", Store.now("yyyy/MM/dd HH:mm:ss"));
        a.addProperty("_Time", Store.now("yyyy-MM-dd HH:mm:ss"));
        a.addProperty("_Receiver", receiver);
        st.arr("alerts").add(a);
    }

    // ---- net disk ----

    boolean visible(JsonObject item, String me) {
        if (me.equals(Store.s(item, "_Owner")) || "1".equals(Store.s(item, "_SharedAll"))) return true;
        if (Store.contains(Store.strings(item, "_SharedWith"), me)) return true;
        JsonObject u = st.user(me);
        return u != null && Store.contains(Store.strings(item, "_SharedOus"), Store.s(u, "OUGuid"));
    }

    JsonObject diskItem(String guid) {
        JsonObject f = st.find("diskFiles", "FileGuid", guid);
        return f != null ? f : st.find("folders", "FolderID", guid);
    }

    boolean deleteDiskItem(String guid, String me) {
        JsonObject f = diskItem(guid);
        if (f == null || !me.equals(Store.s(f, "_Owner"))) return false;
        if (!st.remove("diskFiles", f)) {
            st.remove("folders", f);
            for (JsonObject c : st.all("diskFiles")) if (guid.equals(Store.s(c, "ParentFolderGuid"))) st.remove("diskFiles", c);
            for (JsonObject c : st.all("folders")) if (guid.equals(Store.s(c, "ParentFolderGuid"))) deleteDiskItem(Store.s(c, "FolderID"), me);
        }
        return true;
    }

    static String day(String dateTime) {
        return dateTime == null ? "" : dateTime.trim().replace('/', '-').split(" ")[0];
    }
}
