/*
 * Downloads the app configuration list from the URL given by MOABaseInfo, parses it into
 * MOAAppConfigModel objects and stores them through AppInfoDao. execute returns a Boolean: false
 * when the HTTP call yields null or the parsed list is null or empty, and true only after the list
 * has been saved.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.AppInfoDao;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

public class AppConfigLoadTask extends CallbackHolder {

	public AppConfigLoadTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		String json = HttpUtil
				.get(MOABaseInfo.getAppConfigUrl());
		if (json == null) {
			return false;
		}
		List<MOAAppConfigModel> list = JsonUtil.parseList(json,
				MOAAppConfigModel.class);
		if (list != null && list.size() > 0) {
			AppInfoDao.saveAppList(list);
			return true;
		} else {
			return false;
		}
	}

}
