/*
 * Deletes one mail. execute sends the stored user guid and mailGuid as the Mail_Delete_V6 request
 * and returns the result; an unset mailGuid is sent as JSON null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 删除邮件
 */
public class DeleteEmailTask extends CallbackHolder {

	public String mailGuid;

	public DeleteEmailTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MailGuid", mailGuid);
		return ContactPhotoUtils.request(jo, "Mail_Delete_V6");
	}

}
