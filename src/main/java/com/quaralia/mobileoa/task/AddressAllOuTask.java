/*
 * CallbackHolder task. Its execute builds a JSON body that holds only the current user's guid from
 * MOABaseInfo and returns the result of sending it as the Address_GetAllOU_V6 request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 所有部门（ContactSyncAction 12289：UserArea.OuList[].OuInfo）
 */
public class AddressAllOuTask extends CallbackHolder {

	public AddressAllOuTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		return ContactPhotoUtils.request(jo, "Address_GetAllOU_V6");
	}

}
