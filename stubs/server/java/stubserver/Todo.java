// Stand-in for the OA server the app talks to: to-do items run through the seeded flows
// (activities with SplitType 10 = every target, 20 = the chosen targets, 30 = one target).
// A commit closes the handler's item and opens items for the chosen people at the targets.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Todo {

    static String s(JsonObject o, String k) {
        return Store.s(o, k);
    }

    /** Null when the method is not a to-do call. */
    static JsonObject dispatch(Store st, String method, JsonObject in) {
        String me = s(in, "UserGuid");
        switch (method) {
            case "Handle_GetUnHandleList_V6": {
                boolean done = isDoneList(s(in, "HandleType"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : st.all("todos")) {
                    if (!me.equals(s(t, "_Owner")) || done != "1".equals(s(t, "_Done"))) continue;
                    if (!s(in, "MessageType").isEmpty() && !s(in, "MessageType").equals(s(t, "MessageType"))) continue;
                    if (!JsonApi.match(t, s(in, "KeyWord"), "Title", "SenderName")) continue;
                    rows.add(t);
                }
                JsonApi.sortDesc(rows, "SendTime");
                JsonObject area = JsonApi.ua("InfoList", JsonApi.page(rows, s(in, "CurrentPageIndex"), s(in, "PageSize"), "Info"));
                area.addProperty("TotalCount", String.valueOf(rows.size()));
                return JsonApi.ok(area);
            }
            case "Handle_GetWaitHandleDetail_V6": {
                JsonObject t = st.find("todos", "MessageItemGuid", s(in, "MessageItemGuid"));
                if (t == null || !me.equals(s(t, "_Owner"))) return JsonApi.refuse("待办不存在");
                return JsonApi.ok(detail(st, t));
            }
            case "Handle_Commit_V6":
                return commit(st, me, in);
            case "Handle_DeleteAttach_V6": {
                JsonObject t = st.find("todos", "MessageItemGuid", s(in, "MessageItemGuid"));
                if (t == null || !me.equals(s(t, "_Owner"))) return JsonApi.refuse("待办不存在");
                if (!attachType(activity(flow(st, t), s(t, "_Activity")), !"1".equals(s(t, "_Done"))).matches("30|40")) return JsonApi.refuse("附件不可删除");
                JsonObject c = st.find("cases", "CaseGuid", s(t, "_Case"));
                for (JsonObject a : attachments(st, c)) {
                    if (s(a, "AttachGuid").equals(s(in, "AttachGuid"))) {
                        st.remove("attachments", a);
                        return JsonApi.ok();
                    }
                }
                return JsonApi.refuse("附件不存在");
            }
        }
        return null;
    }

    /** HandleType naming the handled (done) list; anything else is the waiting list. */
    static boolean isDoneList(String handleType) {
        return handleType.equals("1") || handleType.equalsIgnoreCase("done") || handleType.equals("已办");
    }

    /** "30"/"40": the handler may delete attachments at this step; "10": read only. */
    static String attachType(JsonObject act, boolean open) {
        return open && !s(act, "AttachType").isEmpty() ? s(act, "AttachType") : "10";
    }

    static JsonObject flow(Store st, JsonObject t) {
        JsonObject c = st.find("cases", "CaseGuid", s(t, "_Case"));
        return st.find("flows", "FlowGuid", s(c, "_Flow"));
    }

    static JsonObject activity(JsonObject flow, String guid) {
        if (flow == null) return null;
        for (JsonElement e : flow.getAsJsonArray("Activities")) {
            if (guid.equals(s(e.getAsJsonObject(), "ActivityGuid"))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject operation(Store st, JsonObject t, String opGuid) {
        JsonObject act = activity(flow(st, t), s(t, "_Activity"));
        if (act == null) return null;
        for (JsonElement e : act.getAsJsonArray("Operations")) {
            if (opGuid.equals(s(e.getAsJsonObject(), "OperationGuid"))) return e.getAsJsonObject();
        }
        return null;
    }

    static List<JsonObject> attachments(Store st, JsonObject c) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject a : st.all("attachments")) {
            if (c != null && s(c, "CaseGuid").equals(s(a, "_Case"))) l.add(a);
        }
        return l;
    }

    /** A target activity as the client shows it: name, guid, default and selectable transactors. */
    static JsonObject target(Store st, JsonObject t, String activityGuid) {
        JsonObject act = activity(flow(st, t), activityGuid);
        JsonObject r = new JsonObject();
        r.addProperty("ActivityName", s(act, "ActivityName"));
        r.addProperty("ActivityGuid", activityGuid);
        r.addProperty("Is_TargetTransactor_Editable", s(act, "Is_TargetTransactor_Editable"));
        r.addProperty("Is_ShowSelectUser", s(act, "Is_ShowSelectUser"));
        r.add("DefaultTransactorList", transactors(st, act, "DefaultTransactors"));
        r.add("TransactorFilterList", transactors(st, act, "Transactors"));
        return r;
    }

    static JsonObject transactors(Store st, JsonObject act, String key) {
        String guids = "", names = "";
        if (act != null) {
            for (JsonElement e : Store.strings(act, key)) {
                guids += e.getAsString() + ";";
                names += st.displayName(e.getAsString()) + ";";
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("UserGuid", guids);
        r.addProperty("UserName", names);
        return r;
    }

    static JsonObject detail(Store st, JsonObject t) {
        JsonObject c = st.find("cases", "CaseGuid", s(t, "_Case"));
        JsonObject act = activity(flow(st, t), s(t, "_Activity"));
        boolean open = !"1".equals(s(t, "_Done"));
        JsonObject area = Store.pub(t);
        area.addProperty("DetailHiddenFlag", s(c, "DetailHiddenFlag"));
        area.addProperty("FormUrl", "{P}/html/todo/form.html?MessageItemGuid=" + s(t, "MessageItemGuid"));
        area.addProperty("PdfUrl", s(c, "PdfUrl"));
        area.addProperty("ZwbjUrl", s(c, "ZwbjUrl"));
        area.addProperty("CanZwbj", open ? s(c, "CanZwbj") : "0");
        JsonObject info = new JsonObject();
        info.addProperty("ActivityName", s(act, "ActivityName"));
        info.addProperty("ActivityGuid", s(act, "ActivityGuid"));
        info.addProperty("SplitType", s(act, "SplitType"));
        info.addProperty("CanPDFSign", s(act, "CanPDFSign"));
        area.add("ActivityInfo", info);
        JsonArray ops = new JsonArray();
        if (open && act != null) {
            for (JsonElement e : act.getAsJsonArray("Operations")) {
                JsonObject op = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String k : new String[]{"OperationName", "OperationGuid", "DefaultOpinion", "Is_ShowOperationPage", "Is_RequireOpinion", "IsSongPY", "PYNeedUsers"}) {
                    o.addProperty(k, s(op, k));
                }
                JsonArray targets = new JsonArray();
                for (JsonElement g : Store.strings(op, "Targets")) targets.add(target(st, t, g.getAsString()));
                o.add("TargetActivityList", targets);
                ops.add(JsonApi.ua("OperationInfo", o));
            }
        }
        area.add("OperationList", ops);
        area.addProperty("AttachType", attachType(act, open));
        JsonArray files = new JsonArray();
        for (JsonObject a : attachments(st, c)) {
            JsonObject f = Mail.attachView(a);
            f.addProperty("attachguid", s(a, "AttachGuid"));
            files.add(JsonApi.ua("AttachInfo", f));
        }
        area.add("AttachList", files);
        JsonArray steps = new JsonArray();
        if (c != null) for (JsonObject step : toList(Store.strings(c, "Steps"))) steps.add(stepText(step));
        area.add("StepList", steps);
        return area;
    }

    /** One handled step as the line the client lists: activity, person, operation, opinion, time. */
    static String stepText(JsonObject step) {
        return (s(step, "ActivityName") + " " + s(step, "UserName") + " " + s(step, "OperationName") + " " + s(step, "Opinion") + " " + s(step, "HandleTime")).replaceAll(" +", " ").trim();
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** Unwraps {"X":{...}} one-key wrappers. */
    static JsonObject unwrap(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 1) {
            Map.Entry<String, JsonElement> only = o.entrySet().iterator().next();
            if (only.getValue().isJsonObject()) return only.getValue().getAsJsonObject();
        }
        return o;
    }

    static JsonObject commit(Store st, String me, JsonObject in) {
        JsonObject t = st.find("todos", "MessageItemGuid", s(in, "MessageItemGuid"));
        if (t == null || !me.equals(s(t, "_Owner")) || "1".equals(s(t, "_Done"))) return JsonApi.refuse("待办不存在或已处理");
        JsonObject op = operation(st, t, s(in, "OperationGuid"));
        if (op == null) return JsonApi.refuse("操作不存在");
        if ("10".equals(s(op, "Is_RequireOpinion")) && s(in, "Opinion").trim().isEmpty()) return JsonApi.refuse("请填写意见");
        JsonObject flow = flow(st, t);
        JsonArray targets = in.has("TargetList") && in.get("TargetList").isJsonArray() ? in.getAsJsonArray("TargetList") : new JsonArray();
        List<String[]> opened = new ArrayList<String[]>();
        for (JsonElement e : targets) {
            JsonObject tg = unwrap(e);
            String actGuid = s(tg, "ActivityGuid");
            if (!Store.contains(Store.strings(op, "Targets"), actGuid)) return JsonApi.refuse("分支不存在");
            JsonObject act = activity(flow, actGuid);
            if ("1".equals(s(act, "End"))) continue;
            List<String> people = JsonApi.split(s(tg, "HandlePerson"));
            if (people.isEmpty()) return JsonApi.refuse("请选择" + s(act, "ActivityName") + "处理人");
            for (String p : people) {
                if (st.user(p) == null) return JsonApi.refuse("处理人不存在");
                opened.add(new String[]{actGuid, p});
            }
        }
        if ("1".equals(s(op, "IsSongPY")) && "1".equals(s(op, "PYNeedUsers"))) {
            // sent for reading: the chosen readers get the item at the operation's first target
            String actGuid = Store.strings(op, "Targets").get(0).getAsString();
            List<String> readers = JsonApi.split(s(in, "PYHandlePerson") + ";" + s(in, "PYHandlePersonOther"));
            if (readers.isEmpty()) return JsonApi.refuse("请选择处理人");
            for (String p : readers) {
                if (st.user(p) == null) return JsonApi.refuse("处理人不存在");
                opened.add(new String[]{actGuid, p});
            }
        } else if (targets.size() == 0 && Store.strings(op, "Targets").size() > 0) {
            return JsonApi.refuse("请选择下一步");
        }
        JsonObject c = st.find("cases", "CaseGuid", s(t, "_Case"));
        JsonObject step = new JsonObject();
        step.addProperty("ActivityName", s(activity(flow, s(t, "_Activity")), "ActivityName"));
        step.addProperty("OperationName", s(op, "OperationName"));
        step.addProperty("UserName", st.displayName(me));
        step.addProperty("Opinion", s(in, "Opinion"));
        step.addProperty("HandleTime", Store.now("yyyy-MM-dd HH:mm:ss"));
        Store.strings(c, "Steps").add(step);
        if (!s(in, "Nodes").isEmpty()) c.addProperty("_Nodes", s(in, "Nodes"));
        c.addProperty("_PdfOrNodes", s(in, "PdfOrNodes")); // "pdf": the signed PDF uploaded before, "nodes": the notes above
        t.addProperty("_Done", "1");
        t.addProperty("HandleTime", s(step, "HandleTime"));
        for (String[] o : opened) {
            JsonObject n = new JsonObject();
            n.addProperty("MessageItemGuid", Store.guid());
            n.addProperty("Title", s(t, "Title"));
            n.addProperty("MessageType", s(t, "MessageType"));
            n.addProperty("SenderName", st.displayName(me));
            n.addProperty("SendTime", Store.now("yyyy-MM-dd HH:mm:ss"));
            n.addProperty("ActivityName", s(activity(flow, o[0]), "ActivityName"));
            n.addProperty("CanHanle", "1");
            n.addProperty("ImportDegree", s(in, "ImportDegree"));
            n.addProperty("_Owner", o[1]);
            n.addProperty("_Case", s(t, "_Case"));
            n.addProperty("_Activity", o[0]);
            st.arr("todos").add(n);
            if ("1".equals(s(in, "SendMessage"))) JsonApi.alert(st, o[1], s(t, "Title"), s(in, "Opinion"), st.displayName(me), "");
        }
        return JsonApi.ok();
    }

    /** The to-do's form page: title, sender, current step and the steps so far. */
    static String formPage(Store st, String messageItemGuid) {
        JsonObject t = st.find("todos", "MessageItemGuid", messageItemGuid);
        if (t == null) return null;
        JsonObject c = st.find("cases", "CaseGuid", s(t, "_Case"));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Store.xml(s(t, "Title"))).append("</title></head><body><h3>").append(Store.xml(s(t, "Title"))).append("</h3><table>")
                .append("<tr><td>").append(Store.xml(s(flow(st, t), "Name"))).append("</td><td>").append(Store.xml(s(t, "SenderName"))).append("</td></tr>")
                .append("<tr><td>").append(Store.xml(s(t, "ActivityName"))).append("</td><td>").append(Store.xml(s(t, "SendTime"))).append("</td></tr></table><ol>");
        if (c != null) {
            for (JsonObject step : toList(Store.strings(c, "Steps"))) {
                sb.append("<li>").append(Store.xml(stepText(step))).append("</li>");
            }
        }
        return sb.append("</ol></body></html>").toString();
    }
}
