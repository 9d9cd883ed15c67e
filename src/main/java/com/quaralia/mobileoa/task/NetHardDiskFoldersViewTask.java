/*
 * Lists the subfolders of one parent folder: execute pairs parentFolderGuid with the user GUID
 * from ConfigStore and returns the NetHardDisk_GetFolersView_V6 response from
 * ContactPhotoUtils.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

//文件夹查询
//参数：
//① UserGuid      用户Guid
//② ParentFolderGuid   上级文件夹Guid
public class NetHardDiskFoldersViewTask extends CallbackHolder {

	/**
	 * Defaults to an empty string, so an untouched parent is sent as "" instead of JSON null.
	 */
	public String parentFolderGuid="";
	
	public NetHardDiskFoldersViewTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("ParentFolderGuid", parentFolderGuid);
		return ContactPhotoUtils.request(jo, "NetHardDisk_GetFolersView_V6");
	}

}
