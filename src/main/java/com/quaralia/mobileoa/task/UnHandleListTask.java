/*
 * Fetches one page of pending items for the stored user, filtered by message type, keyword and
 * handle type.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 待办列表请求
 */
public class UnHandleListTask extends CallbackHolder {

	// ① UserGuid 用户Guid
	// ② MessageType 消息类型
	// ③ KeyWord 关键字
	// ④ HandleType 处理类型
	// ⑤ CurrentPageIndex 当前页
	// ⑥ PageSize 页码大小

	public String pageSize;
	/**
	 * The page values are strings, such as "2" and "20". None of the five fields has a default, so
	 * each unset one goes out as JSON null.
	 */
	public String currentPageIndex;
	public String handleType;
	public String keyWord;
	public String messageType;

	public UnHandleListTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MessageType", messageType);
		jo.addProperty("KeyWord", keyWord);
		jo.addProperty("HandleType", handleType);
		jo.addProperty("CurrentPageIndex", currentPageIndex);
		jo.addProperty("PageSize", pageSize);
		// Goes through requestWithType with the process type that MOATodoAction reports when
		// execute runs.
		return ContactPhotoUtils.requestWithType(jo, "Handle_GetUnHandleList_V6", MOATodoAction.getProcessType());
	}

}
