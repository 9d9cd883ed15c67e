/*
 * Requests personal opinion data by passing the stored user GUID to Opinion_GetUserOpinion_V6
 * through requestWithType, together with the process type that MOATodoAction reports when execute
 * runs.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 获取个人标准语接口
 * 1	UserGuid 	用户Guid
 */
public class UserOpinionTask extends CallbackHolder {

	

	public UserOpinionTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		return ContactPhotoUtils.requestWithType(jo, "Opinion_GetUserOpinion_V6", MOATodoAction.getProcessType());
	}

}
