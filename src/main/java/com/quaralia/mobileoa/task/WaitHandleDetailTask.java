/*
 * Requests the detail of one pending item, identified by messageItemGuid, through
 * Handle_GetWaitHandleDetail_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class WaitHandleDetailTask extends CallbackHolder {

	public String messageItemGuid="";
	/**
	 * Passed to requestWithType exactly as the caller sets it, instead of being read from
	 * MOATodoAction. If the caller sets nothing, the empty default is sent.
	 */
	public String processType="";

	public WaitHandleDetailTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MessageItemGuid", messageItemGuid);
		return ContactPhotoUtils.requestWithType(jo, "Handle_GetWaitHandleDetail_V6",processType);
	}

}
