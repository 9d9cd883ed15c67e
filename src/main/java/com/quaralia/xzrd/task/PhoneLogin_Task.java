/*
 * Posts LoginID and Password to the "UserLogin" action through ContactPhotoUtils.request and
 * returns the reply. The caller sets both fields first; a null one is sent as JSON null.
 */
package com.quaralia.xzrd.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class PhoneLogin_Task extends CallbackHolder {

    public String LoginID;
    public String Password;

    public PhoneLogin_Task(int taskID, RefreshListener listener) {
        super(taskID, listener);
    }

    @Override
    public Object execute() {
        JsonObject data = new JsonObject();
        data.addProperty("LoginID", LoginID);
        data.addProperty("Password", Password);
        return ContactPhotoUtils.request(data, "UserLogin");
    }
}
