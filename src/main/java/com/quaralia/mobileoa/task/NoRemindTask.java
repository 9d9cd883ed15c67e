/*
 * Marks online messages so they are not reminded again. execute puts the array built by
 * buildMessageInfoList under MessageInfoList and returns the OnlineMessage_NoRemind_V6 response
 * from ContactPhotoUtils.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 在线消息不再提醒接口
 */
public class NoRemindTask extends CallbackHolder {
    public String[] messageItemGuids;

    public NoRemindTask(int taskId, RefreshListener refreshListener) {
        super(taskId, refreshListener);
    }

    @Override
    public Object execute() {
        JsonObject jo = new JsonObject();
        jo.add("MessageInfoList", this.buildMessageInfoList());
        return ContactPhotoUtils.request(jo, "OnlineMessage_NoRemind_V6");
    }

    /**
     * Wraps each GUID, in array order, as {"MessageInfo": {"MessageType": "", "MessageItemGuid":
     * guid}}. Two GUIDs give a two-element array and an empty array gives an empty one.
     * messageItemGuids must be non-null before execute runs.
     */
    public JsonArray buildMessageInfoList() {

        JsonArray ja = new JsonArray();
        for (String messageItemGuid : this.messageItemGuids) {
            JsonObject jo = new JsonObject();
            JsonObject messageInfoJson =new JsonObject();
            messageInfoJson.addProperty("MessageType", "");
            messageInfoJson.addProperty("MessageItemGuid", messageItemGuid);
            jo.add("MessageInfo", messageInfoJson);
            ja.add(jo);
        }

        return ja;
    }
}
