package com.quaralia.mobileoa.task;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.action.ContactPhotoUtils;

/**
 * 登录接口UserLogin；未设置用户名密码时用保存的登录信息
 */
public class LoginTask extends SearchCallbacks {

    public String username;

    public String password;

    @Override
    public Object execute() {
        JsonObject data = new JsonObject();
        data.addProperty("LoginID", username == null ? ConfigStore.getValue("MOA_KEY_LoginId") : username);
        data.addProperty("Password", password == null ? ConfigStore.getValue("MOA_KEY_PSW") : password);
        return ContactPhotoUtils.request(data, "UserLogin");
    }
}
