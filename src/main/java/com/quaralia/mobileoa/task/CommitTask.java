package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 提交待办处理（下一步）
 */
public class CommitTask extends CallbackHolder {

	/**
	 * The string fields default to "", so any field the caller leaves unset is sent as an empty
	 * string rather than null.
	 */
	public String messageGuid = "";
	public String opinion = "";
	public String operationGuid = "";
	public String sendMessage = "";
	public String importDegree = "";
	public String pdfOrNodes = "";
	public String nodes = "";
	public String pyHandlePerson = "";
	public String pyHandlePersonOther = "";
	/**
	 * Must be set before execute, because the loop iterates it without a null check. An empty list
	 * sends an empty TargetList array.
	 */
	public List<MOADealTargetActivityModel> targetList;

	public CommitTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("MessageItemGuid", messageGuid);
		jo.addProperty("Opinion", opinion);
		jo.addProperty("OperationGuid", operationGuid);
		jo.addProperty("SendMessage", sendMessage);
		jo.addProperty("ImportDegree", importDegree);
		jo.addProperty("PdfOrNodes", pdfOrNodes);
		jo.addProperty("Nodes", nodes);
		jo.addProperty("PYHandlePerson", pyHandlePerson);
		jo.addProperty("PYHandlePersonOther", pyHandlePersonOther);
		JsonArray ja = new JsonArray();
		for (MOADealTargetActivityModel target : targetList) {
			JsonObject t = new JsonObject();
			t.addProperty("ActivityGuid", target.ActivityGuid);
			t.addProperty("HandlePerson", target.HandlePerson);
			ja.add(t);
		}
		jo.add("TargetList", ja);
		return ContactPhotoUtils.requestWithType(jo, "Handle_Commit_V6", MOATodoAction.getProcessType());
	}

}
