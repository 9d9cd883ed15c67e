/*
 * SearchCallbacks task that defines no constructor of its own. Its execute sends the stored user
 * guid and mailGuid as the Mail_GetSignList_V6 request and returns the result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 邮件签收项列表
 */
public class EmailSignListTask extends SearchCallbacks {

	public String mailGuid;

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MailGuid", mailGuid);
		return ContactPhotoUtils.request(jo, "Mail_GetSignList_V6");
	}

}
