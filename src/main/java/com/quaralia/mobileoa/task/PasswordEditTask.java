/*
 * Changes the login password by sending the stored user GUID with the caller-set loginId,
 * oldPassword and newPassword to PersonalPasswod_Edit_V6, and returns the
 * ContactPhotoUtils.request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 1 UserGuid 用户 Guid 2 LoginID 登录名
 */
public class PasswordEditTask extends CallbackHolder {

	/**
	 * All three must be set before start; any that stay unset go out as JSON null.
	 */
	public String loginId;
	public String oldPassword;
	public String newPassword;

	public PasswordEditTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("LoginID", loginId);
		jo.addProperty("OldPassword", oldPassword);
		jo.addProperty("NewPassword", newPassword);
		return ContactPhotoUtils.request(jo, "PersonalPasswod_Edit_V6");
	}

}
