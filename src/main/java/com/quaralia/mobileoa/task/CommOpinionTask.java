/*
 * Requests the common opinion data for the user whose GUID is stored in ConfigStore under
 * MOA_KEY_UserGuid. It goes through ContactPhotoUtils.requestWithType together with the process
 * type that MOATodoAction reports when execute runs.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

public class CommOpinionTask extends CallbackHolder {

	

	public CommOpinionTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		return ContactPhotoUtils.requestWithType(jo, "Opinion_GetComm_V6", MOATodoAction.getProcessType());
	}

}
