/*
 * Sends the stored user GUID and fileGuid to NetHardDisk_Delete_V6 and returns the
 * ContactPhotoUtils.request result. fileGuid must be set before the task starts, or it goes out as
 * JSON null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

//删除文件
//参数：
//① UserGuid 用户Guid
//② FileGuid   文件Guid
public class NetHardDiskDeleteFileTask extends CallbackHolder {

	public String fileGuid;
	
	public NetHardDiskDeleteFileTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FileGuid", fileGuid);
		return ContactPhotoUtils.request(jo, "NetHardDisk_Delete_V6");
	}

}
