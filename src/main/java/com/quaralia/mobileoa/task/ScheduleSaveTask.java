/*
 * Saves one MOAScheduleModel by copying its subject, location, importance, description, time range
 * and notice settings into the request, alongside the stored user GUID.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;

/**
 * 保存日程：无ActivityID时新增，否则更新
 */
public class ScheduleSaveTask extends CallbackHolder
{

	/**
	 * Must be set before start, because execute reads its fields without checking it for null.
	 */
	public MOAScheduleModel schedule;

	public ScheduleSaveTask(int taskId, RefreshListener refreshListener)
	{
		super(taskId, refreshListener);
	}

	@Override
	public Object execute()
	{
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("Subject", schedule.Subject);
		jo.addProperty("Location", schedule.Location);
		jo.addProperty("Importance", schedule.Importance);
		jo.addProperty("ActivityDescription", schedule.ActivityDescription);
		jo.addProperty("FromDateTime", schedule.FromDateTime);
		jo.addProperty("ToDateTime", schedule.ToDateTime);
		// The model's TXMobile value is sent under the key ReceivePhone.
		jo.addProperty("ReceivePhone",schedule.TXMobile);
		jo.addProperty("SendTime",schedule.SendTime);
		jo.addProperty("IFNotice",schedule.IFNotice);
		
		String methodName ="Schedule_Add_V6";
		// TextUtils.isEmpty treats null and "" alike, so either one sends no ActivityID and keeps
		// the add method.
		if (!TextUtils.isEmpty(schedule.ActivityID)) {
			jo.addProperty("ActivityID", schedule.ActivityID);
			methodName ="Schedule_Update_V6";
		}

		return ContactPhotoUtils.request(jo, methodName);
	}

}
