/*
 * Builds the update URLs and the local APK path from the platform address, the app id and the
 * storage path. It also starts an update check whose result goes to an UpdateRefreshListener bound
 * to the given activity and callback.
 */
package com.quaralia.frame.support;

import android.app.Activity;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.util.PackageInfoUtil;
import com.quaralia.frame.service.UpdateCheckTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class UpdateHelper {

	public static String getUpdateInfoUrl() {
		return String.format("%s/mobileconfig/updateclient/%s/update_androidphone.xml", MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
	}

	public static String getCurrentVersion() {
		return PackageInfoUtil.getVersionName(AppUtil.getApplicationContext());
	}

	public static String getApkUrl() {
		return String.format("%s/mobileconfig/updateclient/%s/android_phone.apk", MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
	}

	public static String getApkStoragePath(String version) {
		// For version 2.1 this gives <storage>/update/updateV2.1.apk, inside the update folder
		// that StorageSetup creates by default.
		return AppUtil.getStoragePath() + "/update/updateV" + version + ".apk";
	}

	public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
		UpdateCheckTask dsr = new UpdateCheckTask();
		// The listener is attached before start, so the check's result is delivered to it.
		dsr.refreshHandler = new UpdateRefreshListener(activity, callback);
		dsr.start();
	}

	public interface UpdateCallback {
		void deal();
	}

}
