package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 登录状态检查，返回当前用户信息
 */
public class LoginCheckTask extends SearchCallbacks {

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		return ContactPhotoUtils.request(jo, "Frame_LoginCheck_V6");
	}

}
