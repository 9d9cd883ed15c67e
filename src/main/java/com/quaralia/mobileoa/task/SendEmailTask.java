package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 发送邮件
 */
public class SendEmailTask extends CallbackHolder {

	public String notice;
	public String content;
	public String ccGuids;
	public String receiverGuids;
	public String subject;
	public String outboxGuid;

	public SendEmailTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("Notice", notice);
		jo.addProperty("Content", content);
		jo.addProperty("CCGuids", ccGuids);
		jo.addProperty("ReceiverGuids", receiverGuids);
		jo.addProperty("Subject", subject);
		jo.addProperty("OutboxGuid", outboxGuid);
		return ContactPhotoUtils.request(jo, "Mail_Send_V6");
	}

}
