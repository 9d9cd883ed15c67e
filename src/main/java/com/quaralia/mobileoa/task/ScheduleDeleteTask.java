/*
 * Deletes one schedule entry by sending the stored user GUID and the caller-set activityId to
 * Schedule_Delete_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 删除日程
 */
public class ScheduleDeleteTask extends CallbackHolder
{

	/**
	 * If this is left unset before start, it is sent as JSON null.
	 */
	public String activityId;

	public ScheduleDeleteTask(int taskId, RefreshListener refreshListener)
	{
		super(taskId, refreshListener);
	}

	@Override
	public Object execute()
	{
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("ActivityID", activityId);
		return ContactPhotoUtils.request(jo, "Schedule_Delete_V6");
	}

}
