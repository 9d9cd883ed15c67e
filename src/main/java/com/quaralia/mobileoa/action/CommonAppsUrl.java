/*
 * Builds the common-apps XML download address by appending a fixed path to the platform base URL.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 常用应用配置地址
 *
 */
public class CommonAppsUrl {

    /**
     * 常用应用xml配置文件的下载地址
     *
     * @return
     */
    public static String getCommonAppsUrl() {
        return String.format("%s/mobileconfig/commonapp/common_apps_android.xml",
                MOABaseInfo.getPlatformURL());
    }
}
