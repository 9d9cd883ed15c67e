/*
 * Updates one personal contact value. contactType picks both the server method and the JSON key
 * under which contactValue is sent, alongside the stored user GUID.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 修改个人联系方式（手机、办公电话、家庭电话、邮箱）
 */
public class PersonalContactEditTask extends CallbackHolder {

	public String contactType;
	public String contactValue;

	public PersonalContactEditTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		// 参数：
		// ① UserGuid 用户Guid
		// ③ Mobile 手机号
		// ④ TelephoneOffice 办公电话号码
		// ⑤ TelephoneHome 家庭电话号码
		// ⑥ Email 邮箱
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		String methodName = "";
		// contactType must be non-null and is compared case-sensitively with mobile, office, home
		// and email. For example, "office" sends TelephoneOffice under
		// PersonalTelephoneOffice_Edit_V6. Any other value leaves methodName empty and sends only
		// UserGuid.
		if (contactType.equals("mobile")) {
			methodName = "PersonalMobile_Edit_V6";
			jo.addProperty("Mobile", contactValue);
		} else if (contactType.equals("office")) {
			methodName = "PersonalTelephoneOffice_Edit_V6";
			jo.addProperty("TelephoneOffice", contactValue);
		} else if (contactType.equals("home")) {
			methodName = "PersonalTelephoneHome_Edit_V6";
			jo.addProperty("TelephoneHome", contactValue);
		} else if (contactType.equals("email")) {
			methodName = "PersonalEmail_Edit_V6";
			jo.addProperty("Email", contactValue);
		}

		return ContactPhotoUtils.request(jo, methodName);
	}

}
