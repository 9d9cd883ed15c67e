/*
 * Queries schedule entries for the stored user through Schedule_GetList_V6, filtered by a keyword
 * and a from/to time range.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 日程列表查询
 */
public class ScheduleListTask extends CallbackHolder
{

	//参数：
	//①	UserGuid       用户Guid
	//②	KeyWord         关键字
	//③  FromDateTime         开始时间
	//④  ToDateTime            结束时间
	
	public String fromDateTime;
	public String toDateTime;
	/**
	 * The time bounds have no default and go out as JSON null when unset, but the keyword defaults
	 * to an empty string.
	 */
	public String keyWord="";
	
	public ScheduleListTask(int taskId, RefreshListener refreshListener)
	{
		super(taskId, refreshListener);
	}

	@Override
	public Object execute()
	{
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("KeyWord", keyWord);
		jo.addProperty("FromDateTime", fromDateTime);
		jo.addProperty("ToDateTime", toDateTime);
		return ContactPhotoUtils.request(jo, "Schedule_GetList_V6");
	}

}
