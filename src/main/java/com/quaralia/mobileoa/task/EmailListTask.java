/*
 * Fetches one page of mail. execute sends the user guid, box type, page index, the activity's
 * shared page size and a keyword, and picks the request name from the box type.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.google.gson.JsonObject;

/**
 * 邮件列表；未读邮件的箱类型就是方法名
 */
public class EmailListTask extends CallbackHolder {

	public String boxType;
	public String pageIndex;
	public String keyWord;

	public EmailListTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("BoxType", boxType);
		jo.addProperty("CurrentPageIndex", pageIndex);
		jo.addProperty("PageSize", "" + MOAMailListActivity.pageSize);
		jo.addProperty("KeyWord", keyWord);
		// equals is called on the constant, so a null boxType falls through to the generic
		// Mail_GetList_V6 request instead of throwing.
		if (MOAMailListActivity.boxType_unread.equals(boxType)) {
			return ContactPhotoUtils.request(jo, boxType);
		}
		return ContactPhotoUtils.request(jo, "Mail_GetList_V6");
	}

}
