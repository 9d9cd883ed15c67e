/*
 * Fetches one page of system alert messages for the stored user through
 * OnlineMessage_GetSysAlertMessageList_V6.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

public class SysAlertMessageListTask extends CallbackHolder {
    
//    参数：
//    ① UserGuid       用户Guid
//    ② CurrentPageIndex   当前页码
//    ③ PageSize    页码大小
    
    public String pageSize;
    public String currentPageIndex;
    
    public SysAlertMessageListTask(int taskId,
            RefreshListener refreshListener) {
        super(taskId, refreshListener);
    }
    
    
    @Override
    public Object execute() {
        JsonObject jo = new JsonObject();
        jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
        // A null or empty page index falls back to "1", so an untouched task requests the first
        // page. pageSize has no such fallback and goes out as JSON null if unset.
        jo.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
        jo.addProperty("PageSize", pageSize);
        // ChartGuid and OrgItemGuid are fixed values that callers cannot set.
        jo.addProperty("ChartGuid", "");
        jo.addProperty("OrgItemGuid", "mail");
        return ContactPhotoUtils.request(jo, "OnlineMessage_GetSysAlertMessageList_V6");
    }

}
