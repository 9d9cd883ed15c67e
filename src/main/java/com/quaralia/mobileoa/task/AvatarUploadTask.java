/*
 * Uploads a profile photo. The caller sets fileExtension and imageBase64; execute then sends them
 * with the user guid from ConfigStore as the PersonalPhoto_Edit_V6 request and returns the result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 上传头像
 */
public class AvatarUploadTask extends CallbackHolder {

	/**
	 * If either field is left null, Gson's addProperty writes it into the body as JSON null.
	 */
	public String fileExtension;
	public String imageBase64;

	public AvatarUploadTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FileExtension", fileExtension);
		jo.addProperty("ImageBase64", imageBase64);
		return ContactPhotoUtils.request(jo, "PersonalPhoto_Edit_V6");
	}

}
