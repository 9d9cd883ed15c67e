/*
 * Requests the personal detail record for the user whose GUID is stored in ConfigStore under
 * MOA_KEY_UserGuid, and returns the Personal_GetDetail_V6 result from ContactPhotoUtils.request
 * unchanged.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 获取个人信息明细接口
 * 1	UserGuid 	用户Guid
 */
public class PersonalDetailTask extends CallbackHolder {

	

	public PersonalDetailTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		return ContactPhotoUtils.request(jo, "Personal_GetDetail_V6");
	}

}
