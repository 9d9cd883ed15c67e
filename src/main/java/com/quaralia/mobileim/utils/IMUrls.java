/*
 * Builds IM service URLs under the platform address followed by /im.
 */
package com.quaralia.mobileim.utils;

import android.net.Uri;

import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 即时通讯服务地址:{平台地址}/im/{action}?参数
 */
public class IMUrls {

    public static String getBaseUrl() {
        return MOABaseInfo.getPlatformURL() + "/im";
    }

    public static String buildUrl(String action, String userId) {
        return buildUrl(action, "userid", userId);
    }

    public static String buildUrl(String action, String paramName, String value) {
        // Only the value is URI-encoded, e.g. action "list" with userid "a b" gives
        // {platform}/im/list?userid=a%20b.
        return getBaseUrl() + "/" + action + "?" + paramName + "=" + Uri.encode(value);
    }
}
