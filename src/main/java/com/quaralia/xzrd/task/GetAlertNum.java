/*
 * Background task that sends the stored user GUID as ReceiveGuid to the "GetAlertNum" action
 * through ContactPhotoUtils.request and returns the reply as its result.
 */
package com.quaralia.xzrd.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class GetAlertNum extends CallbackHolder {

    public GetAlertNum(int taskID, RefreshListener listener) {
        super(taskID, listener);
    }

    @Override
    public Object execute() {
        JsonObject data = new JsonObject();
        // A missing stored GUID is sent as an empty string instead of being left out.
        data.addProperty("ReceiveGuid", ConfigStore.getValue("MOA_KEY_UserGuid") == null ? "" : ConfigStore.getValue("MOA_KEY_UserGuid"));
        return ContactPhotoUtils.request(data, "GetAlertNum");
    }

}
