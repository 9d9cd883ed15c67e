/*
 * Creates a folder by sending the stored user GUID, folderName and parentFolderGuid to
 * NetHardDisk_CreatFolder_V6, and returns the ContactPhotoUtils.request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

//添加文件夹
//参数：
//① UserGuid        用户Guid
//② FolderName   文件夹名称
//③ ParentFolderGuid   上级文件夹Guid
public class NetHardDiskCreateFolderTask extends CallbackHolder {

	/**
	 * These have no defaults, so any field left unset before start is sent as JSON null.
	 */
	public String folderName;
	public String parentFolderGuid;
	
	public NetHardDiskCreateFolderTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FolderName", folderName);
		jo.addProperty("ParentFolderGuid", parentFolderGuid);
		return ContactPhotoUtils.request(jo, "NetHardDisk_CreatFolder_V6");
	}

}
