package com.quaralia.frame.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * util.DeviceUtil plus the phone model and network type the web bridge reports.
 */
public class DeviceUtil extends com.quaralia.frame.core.util.DeviceUtil {

	public static String getPhoneModel2() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * "wifi", "mobile" or "none".
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
