/*
 * Requests one page from the "GetWYList" action with empty KeyWord and RDTuan filters. The caller
 * sets PageIndex and PageSize before execute runs.
 */
package com.quaralia.xzrd.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class GetAllUserListTask extends CallbackHolder {

    public String PageIndex;
    public String PageSize;

    public GetAllUserListTask(int taskID, RefreshListener listener) {
        super(taskID, listener);
    }

    @Override
    public Object execute() {
        JsonObject data = new JsonObject();
        data.addProperty("KeyWord", "");
        data.addProperty("RDTuan", "");
        // Both values are sent as strings; if one is null, Gson's addProperty stores it as JSON
        // null.
        data.addProperty("PageIndex", PageIndex);
        data.addProperty("PageSize", PageSize);
        return ContactPhotoUtils.request(data, "GetWYList");
    }
}
