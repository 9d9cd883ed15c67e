/*
 * Drives the to-do screens. Each load method starts a background task tagged with a task number,
 * and the result reaches the activity through refresh, so the activity must implement
 * RefreshListener. Static state links the screens: init stores the process type used by the detail
 * and delete requests, and a parsed detail publishes its step info in currentStep and itself in
 * lastDetail. getTodoDetail has to complete before chooseTarget, which searches the operation list
 * parsed from the detail.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOATodoNextStepActivity;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.task.CommOpinionTask;
import com.quaralia.mobileoa.task.UnHandleListTask;
import com.quaralia.mobileoa.task.UserOpinionTask;
import com.quaralia.mobileoa.task.WaitHandleDetailTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办：列表、详情、去向选择、附件删除、常用意见。结果按任务号交给界面的 refresh：
 * 1 列表，2 详情（已解析到本对象的字段），3 常用意见，4 个人意见，7 删除附件
 */
public class MOATodoAction extends ActivityAction {

	/**
	 * Static and set only by init, so the last screen that called init decides the type for every
	 * instance.
	 */
	static String processType = "";
	/**
	 * Activity info from the most recently parsed detail, shared by all instances.
	 */
	public static MOATargetActivityInfoModel currentStep;
	/** 最近一次解析详情的对象，供操作菜单（步骤、附件）读取 */
	public static MOATodoAction lastDetail;

	public List<MOATodoHandleModel> todoList = new ArrayList<MOATodoHandleModel>();
	public String category = "";

	/**
	 * The detail fields below are filled by parseDetail from the detail UserArea and stay at their
	 * defaults until a detail loads.
	 */
	public String detailHiddenFlag = "";
	public String pdfUrl = "";
	public String formUrl = "";
	public String zwbjUrl = "";
	public String zwbjFilePath = "";
	public String canZwbj = "";
	public String messageItemGuid = "";
	public String attachType = "";
	public List<String> stepList = new ArrayList<String>();
	public MOATargetActivityInfoModel activityInfo;
	/**
	 * Each attachment is a flat map of its AttachInfo members as strings.
	 */
	public ArrayList<HashMap<String, String>> attachList = new ArrayList<HashMap<String, String>>();
	public List<MOAOperationModel> operationList = new ArrayList<MOAOperationModel>();

	public MOATodoAction(MOABaseActivity activity) {
		super(activity);
	}

	/**
	 * 从模块配置参数（启动界面的 extra）取流程类型
	 */
	public static void init(Activity activity) {
		String type = activity.getIntent().getStringExtra("ProcessType");
		// A missing extra becomes an empty string, so requests carry "" rather than null.
		processType = type == null ? "" : type;
	}

	public static String getProcessType() {
		return processType;
	}

	public static String getSignPdfPath() {
		// Both sign path getters return this one fixed file under the app storage attach folder.
		return AppUtil.getStoragePath() + "/attach/GW_sign.pdf";
	}

	public static String getSignedPdfPath() {
		return getSignPdfPath();
	}

	/**
	 * MessageType 为分类（fw/sw/sp，空为全部），HandleType 0 待办 1 已办
	 */
	public void loadTodos(String keyword, Boolean isTodo, int page, int size) {
		// The activity is cast to RefreshListener; if it does not implement it, a
		// ClassCastException is thrown here. The result returns as task 1.
		UnHandleListTask task = new UnHandleListTask(1, (RefreshListener) activity);
		task.messageType = category;
		task.keyWord = keyword;
		// true sends "0" and false sends "1"; a null Boolean throws on unboxing.
		task.handleType = isTodo ? "0" : "1";
		// The page index and size are sent as decimal strings.
		task.currentPageIndex = String.valueOf(page);
		task.pageSize = String.valueOf(size);
		task.start();
	}

	/**
	 * UserArea.InfoList[].Info；InfoList 不是数组时为空列表
	 */
	public static List<MOATodoHandleModel> parseTodos(JsonObject result) {
		// A missing InfoList, or a non-array value such as JSON null, gives an empty list instead
		// of failing; each item is mapped from its Info object.
		JsonElement list = result.getAsJsonObject("UserArea").get("InfoList");
		if (!(list instanceof JsonArray)) {
			return new ArrayList<MOATodoHandleModel>();
		}
		return JsonUtil.jsonArrayToList((JsonArray) list, MOATodoHandleModel.class, "Info");
	}

	public void getTodoDetail(final String msgGuid, String istodo) {
		// This wrapper parses before forwarding, so when the activity's refresh runs for task 2,
		// this object's detail fields are already set.
		WaitHandleDetailTask task = new WaitHandleDetailTask(2, new RefreshListener() {
			@Override
			public void refresh(int taskId, Object result) {
				try {
					// If parsing throws, the error is only logged: fields set before the failure
					// keep their new values, messageItemGuid and lastDetail stay as they were, and
					// the raw result is still forwarded.
					parseDetail(((JsonObject) result).getAsJsonObject("UserArea"));
					messageItemGuid = msgGuid;
					lastDetail = MOATodoAction.this;
				} catch (Exception e) {
					e.printStackTrace();
				}
				((RefreshListener) activity).refresh(taskId, result);
			}
		});
		task.messageItemGuid = msgGuid;
		// Sends the static type stored by init.
		task.processType = processType;
		task.start();
	}

	/**
	 * Every member read here is required; a missing one throws, and getTodoDetail catches it.
	 * attachList and stepList are cleared first, so a reload replaces their entries instead of
	 * appending, and operationList is replaced as a whole.
	 */
	void parseDetail(JsonObject userArea) {
		detailHiddenFlag = userArea.get("DetailHiddenFlag").getAsString();
		pdfUrl = userArea.get("PdfUrl").getAsString();
		formUrl = userArea.get("FormUrl").getAsString();
		zwbjUrl = userArea.get("ZwbjUrl").getAsString();
		canZwbj = userArea.get("CanZwbj").getAsString();
		attachType = userArea.get("AttachType").getAsString();
		activityInfo = new Gson().fromJson(userArea.get("ActivityInfo"), MOATargetActivityInfoModel.class);
		// Published statically so other screens can read the current step.
		currentStep = activityInfo;
		attachList.clear();
		for (JsonElement e : userArea.getAsJsonArray("AttachList")) {
			HashMap<String, String> attach = new HashMap<String, String>();
			// Each AttachInfo value must be a primitive, because getAsString throws on nested
			// objects or arrays.
			for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().getAsJsonObject("AttachInfo").entrySet()) {
				attach.put(field.getKey(), field.getValue().getAsString());
			}
			attachList.add(attach);
		}
		stepList.clear();
		for (JsonElement e : userArea.getAsJsonArray("StepList")) {
			stepList.add(e.getAsString());
		}
		operationList = JsonUtil.jsonArrayToList(userArea.getAsJsonArray("OperationList"),
				MOAOperationModel.class, "OperationInfo");
	}

	/**
	 * 多路选择后进入下一步处理界面（请求码22）
	 */
	public void chooseTarget(String opGuid, String guids, String msgGuid) {
		Intent intent = new Intent(activity, MOATodoNextStepActivity.class);
		// The operation is looked up by guid in the last parsed detail. With no match, no
		// operationmodel extra is set; with duplicates, the last match wins because putExtra
		// overwrites.
		for (MOAOperationModel operation : operationList) {
			if (operation.OperationGuid.equals(opGuid)) {
				intent.putExtra("operationmodel", operation);
			}
		}
		intent.putExtra("messageitemguid", msgGuid);
		intent.putExtra("choosetargetguids", guids);
		intent.putExtra("pdfornodes", "");
		intent.putExtra("pdfcontent", "");
		intent.putExtra("viewtitle", "事项处理");
		// Request code 22 lets the activity tell the next-step result apart in onActivityResult.
		activity.startActivityForResult(intent, 22);
	}

	public void deleteAttach(final String msgGuid, final String attachGuid) {
		new CallbackHolder(7, (RefreshListener) activity) {
			@Override
			public Object execute() {
				JsonObject jo = new JsonObject();
				// This UserGuid comes from stored config, but request overwrites it with
				// MOABaseInfo's user guid before posting.
				jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
				jo.addProperty("MessageItemGuid", msgGuid);
				jo.addProperty("AttachGuid", attachGuid);
				// The returned object, which may be null from post, is what reaches the activity's
				// refresh as task 7.
				return ContactPhotoUtils.requestWithType(jo, "Handle_DeleteAttach_V6", processType);
			}
		}.start();
	}

	/**
	 * Opinion results return through the activity's refresh as task 3 here and task 4 below.
	 */
	public void loadCommOpinions() {
		new CommOpinionTask(3, (RefreshListener) activity).start();
	}

	public void loadUserOpinions() {
		new UserOpinionTask(4, (RefreshListener) activity).start();
	}

	public List<MOATodoOpinionModel> parseOpinions(JsonObject result) {
		// Uses the same empty-list fallback as parseTodos, unwrapping each item's OpinionInfo
		// object.
		JsonElement list = result.getAsJsonObject("UserArea").get("OpinionList");
		if (!(list instanceof JsonArray)) {
			return new ArrayList<MOATodoOpinionModel>();
		}
		return JsonUtil.jsonArrayToList((JsonArray) list, MOATodoOpinionModel.class, "OpinionInfo");
	}

	/**
	 * 选择的意见追加到输入框
	 */
	public void showOpinionDialog(String[] items, EditText target) {
		// A tapped item goes to SymbolInsertListener, which receives the full item array and the
		// target field.
		new AlertDialog.Builder(activity).setItems(items, new SymbolInsertListener(this, target, items)).show();
	}

}
