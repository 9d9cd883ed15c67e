/*
 * Shares a file with chosen users. execute joins each entry's UserGuid into one string and sends
 * it, with the user guid, fileGuid and moduleName, as NetHardDisk_ShareFile_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * 把文件分享给选中的人员
 */
public class FileShareTask extends CallbackHolder {

	public List<HashMap<String, Object>> shareList;
	public String fileGuid;
	public String moduleName;

	public FileShareTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		// Each guid gets a trailing ";", so A and B give "A;B;". An empty list gives "", a missing
		// key adds "null;", and shareList must not be null.
		String userGuids = "";
		for (HashMap<String, Object> user : shareList) {
			userGuids += user.get("UserGuid") + ";";
		}
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FileGuid", fileGuid);
		jo.addProperty("ModuleName", moduleName);
		jo.addProperty("ShareUserGuidList", userGuids);
		return ContactPhotoUtils.request(jo, "NetHardDisk_ShareFile_V6");
	}

}
