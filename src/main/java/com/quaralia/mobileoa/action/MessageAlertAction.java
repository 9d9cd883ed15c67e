/*
 * Starts the background requests behind the message alert screen and turns their JSON replies into
 * stored counts, tab tips and message models. Each task gets the fragment, cast to
 * RefreshListener, as its listener, so replies are delivered to that fragment. Each task also gets
 * a different numeric first argument, 196608 to 196612. The update and parse methods take such
 * JSON replies. Counts are written through ConfigStore under fixed keys rather than returned.
 */
package com.quaralia.mobileoa.action;

import android.app.Fragment;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.task.MessageCountTask;
import com.quaralia.mobileoa.task.NoRemindTask;
import com.quaralia.mobileoa.task.SysAlertMessageListTask;
import com.quaralia.xzrd.task.GetAlertNum;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MessageAlertAction extends ActivityAction {
	/**
	 * The fragment given to the constructor. The cast there requires it to implement
	 * RefreshListener, or construction throws ClassCastException.
	 */
	RefreshListener fragment;

	public MessageAlertAction(Fragment frg) {
		// The fragment's activity must be a MOABaseActivity, or this cast throws.
		super((MOABaseActivity) frg.getActivity());

		fragment = (RefreshListener) frg;
	}

	public void refreshMessageCounts() {
		// One call starts two requests: the message counts here and the alert number through
		// loadAlertNum.
		MessageCountTask task = new MessageCountTask(196608, fragment);
		task.category = "";
		task.subCategory = "";
		task.keyword = "";
		task.start();

		loadAlertNum();
	}

	public void loadAlertNum() {
		GetAlertNum task = new GetAlertNum(196609, fragment);
		task.start();
	}

	public void updateTabCounts(JsonObject result) {
		JsonObject userArea = result.getAsJsonObject("UserArea");
		String todosCount = "0";
		String mailsCount = "0";
		if (userArea.get("NewWaitHandleCount") != null) {
			todosCount = userArea.get("NewWaitHandleCount").getAsString();
		}
		if (userArea.get("NewMailsCount") != null) {
			mailsCount = userArea.get("NewMailsCount").getAsString();
		}

		// Counts of three or more characters are capped at the text "99", so "150" and "1000" both
		// store "99" while "42" is kept. The check is on string length, not numeric value.
		if (todosCount != null && todosCount.length() >= 3) {
			todosCount = "99";
		}
		if (mailsCount != null && mailsCount.length() >= 3) {
			mailsCount = "99";
		}

		// Each count is stored under the class name of the matching list activity.
		ConfigStore.setConfigValue("com.quaralia.mobileoa.actys.MOATodoListActivity", todosCount);
		ConfigStore.setConfigValue("com.quaralia.mobileoa.actys.MOAMailListActivity", mailsCount);
	}

	public void updateSysAlert(JsonObject result) {
		// A missing level anywhere in UserArea.SysAlertNum.SystemMessageNum throws here, before
		// anything is stored or shown.
		String sysAlertNum = result.getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum").get("SystemMessageNum")
				.getAsString();
		ConfigStore.setConfigValue("SYS_ALERT_MESSAGE", sysAlertNum);

		// The count is stored first, then shown as the tip on tab 0 through the static fragment
		// reference.
		FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, sysAlertNum);
	}

	/**
	 * 取提醒的消息列表
	 */
	public void loadMessageDetail(String pageSize, String pageIndex) {
		SysAlertMessageListTask task = new SysAlertMessageListTask(196610, fragment);

		task.pageSize = pageSize;
		task.currentPageIndex = pageIndex;

		task.start();
	}

	/**
	 * 标记全部已读
	 */
	public void markAllRead() {
		SysAlertMessageListTask task = new SysAlertMessageListTask(196612, fragment);

		// Page size and index are fixed at 1. Only the numeric id differs from the request that
		// loadMessageDetail starts.
		task.pageSize = "1";
		task.currentPageIndex = "1";

		task.start();
	}

	/**
	 * 删除所选的提醒消息（实际实现的是不再提醒）
	 */
	public void deleteMessages(String[] ids) {
		NoRemindTask task = new NoRemindTask(196611, fragment);
		task.messageItemGuids = ids;
		task.start();
	}

	public ArrayList<MOAMessageInfoModel> parseMessageList(JsonObject result) {
		// JSON转换实体对象
		ArrayList<MOAMessageInfoModel> messageLst = new ArrayList<MOAMessageInfoModel>();
		try {
			// 侦测Json数据是否为空
			JsonObject userArea = result.get("UserArea").getAsJsonObject();
			JsonObject msgInfoList = userArea.getAsJsonObject("SystemMessage");

			// 判断InfoList是空对象还是数组
			Class infoType = msgInfoList.get("InfoList").getClass();
			if (JsonArray.class == infoType) {
				messageLst = JsonUtil.jsonArrayToList(msgInfoList.getAsJsonArray("InfoList"), MOAMessageInfoModel.class,
						"Info");
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.writeLog("getAlertMsgDic_InfoList is Null exceeption msg=" + e.getMessage());
		}

		return messageLst;
	}
}
