/*
 * Sends the Phone field to the "getCode" action and returns the reply. Set Phone before execute
 * runs, or it goes out as JSON null.
 */
package com.quaralia.xzrd.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class GetCode_Task extends CallbackHolder {

    public String Phone;

    public GetCode_Task(int taskID, RefreshListener listener) {
        super(taskID, listener);
    }

    @Override
    public Object execute() {
        JsonObject data = new JsonObject();
        data.addProperty("Phone", Phone);
        return ContactPhotoUtils.request(data, "getCode");
    }
}
