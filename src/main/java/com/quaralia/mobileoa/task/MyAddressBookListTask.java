/*
 * Fetches address book entries by copying the four public fields into a JSON body and returning
 * the ContactPhotoUtils.request result for Frame_MyAddressBookList_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

/**
 * 我的通讯录获取接口
 */
public class MyAddressBookListTask extends CallbackHolder {

	/**
	 * Callers set these before start. Any field left null is written by Gson's addProperty as a
	 * JSON null.
	 */
	public String type;
	public String ownerUserGuid;
	public String baseOuGuid;
	public String groupGuid;

	public MyAddressBookListTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("type", type);
		jo.addProperty("OwnerUserGuid", ownerUserGuid);
		jo.addProperty("BaseOuGuid", baseOuGuid);
		jo.addProperty("GroupGuid", groupGuid);
		return ContactPhotoUtils.request(jo, "Frame_MyAddressBookList_V6");
	}

}
