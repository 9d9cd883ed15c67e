/*
 * Builds the parameter object for NetHardDisk_CreatFile_V6 from the public fields plus the user
 * GUID read from ConfigStore, and returns the ContactPhotoUtils.request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

//添加文件
//参数：
//① UserGuid 用户Guid
//② FileName    文件名
//③ ParentFolderGuid  上级文件夹Guid
//④ FileContentLength   文件大小
//⑤ FileContent  文件内容（此处发送空值）
public class NetHardDiskCreateFileTask extends CallbackHolder {

	public String fileContent = "";
	/**
	 * Sent as a JSON number, and stays 0 unless the caller sets the size.
	 */
	public long fileContentLength = 0;
	/**
	 * The empty-string defaults mean an untouched name or parent folder is sent as "" rather than
	 * as JSON null.
	 */
	public String fileName = "";
	public String parentFolderGuid = "";
	
	public NetHardDiskCreateFileTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FileName", fileName);
		jo.addProperty("ParentFolderGuid", parentFolderGuid);
		jo.addProperty("FileContentLength", fileContentLength);
		jo.addProperty("FileContent", "");
		return ContactPhotoUtils.request(jo, "NetHardDisk_CreatFile_V6");
	}

}
