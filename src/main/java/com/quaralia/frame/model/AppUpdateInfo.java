/*
 * Plain holder that adds title, confirm text, time, the must flag, download URL and description,
 * all as text, to UpdateInfo.
 */
package com.quaralia.frame.model;

import com.quaralia.frame.bean.UpdateInfo;

/**
 * 更新描述文件update_androidphone.xml的内容
 */
public class AppUpdateInfo extends UpdateInfo {
    public String updateTitle;
    public String confirmTitle;
    public String updateTime;
    public String must;
    public String updateUrl;
    public String updateInfo;
}
