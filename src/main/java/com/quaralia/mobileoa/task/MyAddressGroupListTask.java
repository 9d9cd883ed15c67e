/*
 * Fetches address book groups through Frame_MyAddressGroupList_V6, sending type, OwnerUserGuid and
 * BaseOuGuid from caller-set public fields. Any field the caller leaves unset goes out as JSON
 * null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 我的通讯录分组获取接口
 */
public class MyAddressGroupListTask extends CallbackHolder {

	public String type;
	public String ownerUserGuid;
	public String baseOuGuid;

	public MyAddressGroupListTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("type", type);
		jo.addProperty("OwnerUserGuid", ownerUserGuid);
		jo.addProperty("BaseOuGuid", baseOuGuid);
		return ContactPhotoUtils.request(jo, "Frame_MyAddressGroupList_V6");
	}

}
