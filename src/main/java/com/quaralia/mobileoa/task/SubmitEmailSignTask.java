package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 提交邮件签收，signs 为以";"分隔的签收项Guid
 */
public class SubmitEmailSignTask extends SearchCallbacks {

	public String mailGuid;
	public String signs;

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MailGuid", mailGuid);
		jo.addProperty("Signs", signs);
		return ContactPhotoUtils.request(jo, "Mail_Sign_V6");
	}

}
