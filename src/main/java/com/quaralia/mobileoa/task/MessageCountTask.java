package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 新待办、新邮件数量
 */
public class MessageCountTask extends CallbackHolder {

	public String category;
	public String subCategory;
	public String keyword;

	public MessageCountTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("Category", category);
		jo.addProperty("SubCategory", subCategory);
		jo.addProperty("KeyWord", keyword);
		return ContactPhotoUtils.request(jo, "OnlineMessage_GetNewCount_V6");
	}

}
