package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOAWebInfoListActivity;
import com.google.gson.JsonObject;

/**
 * 信息列表
 */
public class WebInfoListTask extends CallbackHolder {

	public String currentPageIndex;
	public String categoryGuid;
	public String keyWord;

	public WebInfoListTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("CurrentPageIndex", currentPageIndex);
		jo.addProperty("PageSize", "" + MOAWebInfoListActivity.pageSize);
		jo.addProperty("CategoryGuid", categoryGuid);
		jo.addProperty("KeyWord", keyWord);
		return ContactPhotoUtils.request(jo, "WebInfo_GetList_V6");
	}

}
