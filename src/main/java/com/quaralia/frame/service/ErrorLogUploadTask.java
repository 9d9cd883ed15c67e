/*
 * Sends the stored error log to the platform web service. The log is sent together with user,
 * device and app details. Each value is written to logcat first, then sent as a property of the
 * "uploadErrorLog" SOAP call. The service reply is only logged. execute returns null on every
 * path.
 */
package com.quaralia.frame.service;

import android.os.Build;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.http.SoapClient;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.util.DeviceUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class ErrorLogUploadTask extends SearchCallbacks {

    @Override
    public Object execute() {
        String webService = MOABaseInfo.getPlatformWebservice();
        String errorlog = ConfigStore.getErrorLog();

        // An empty stored log means nothing is logged or sent.
        if (errorlog.length() != 0) {
            // These log lines mirror the values set as SOAP properties below, for inspection in
            // logcat.
            logMessage(webService);
            logMessage(MOABaseInfo.getUserGuid());
            logMessage(MOABaseInfo.getUserDisplayName());
            logMessage("" + Build.MODEL);
            logMessage("" + Build.MANUFACTURER);
            logMessage("" + Build.VERSION.SDK_INT);
            logMessage(AppUtil.getApplicationContext().getString(ThemeResources.getStringId("app_name")));
            logMessage(DeviceUtil.getVersionName(AppUtil.getApplicationContext()));
            logMessage(DeviceUtil.getDeviceId(AppUtil.getApplicationContext()));
            logMessage(MOABaseInfo.getAppGuid());
            logMessage(errorlog);

            // Property names are the parameter names the "uploadErrorLog" operation receives;
            // systemname is always "Android" and systemversion is the SDK integer as text.
            SoapClient client = new SoapClient(webService, "uploadErrorLog", "http://server.service.axis2");
            client.setProperty("userguid", MOABaseInfo.getUserGuid());
            client.setProperty("displayName", MOABaseInfo.getUserDisplayName());
            client.setProperty("devicemodel", "" + Build.MODEL);
            client.setProperty("manufacturer", "" + Build.MANUFACTURER);
            client.setProperty("systemname", "Android");
            client.setProperty("systemversion", "" + Build.VERSION.SDK_INT);
            client.setProperty("appname", AppUtil.getApplicationContext().getString(ThemeResources.getStringId("app_name")));
            client.setProperty("appversion", DeviceUtil.getVersionName(AppUtil.getApplicationContext()));
            client.setProperty("errorlog", errorlog);
            client.setProperty("deviceid", DeviceUtil.getDeviceId(AppUtil.getApplicationContext()));
            client.setProperty("appguid", MOABaseInfo.getAppGuid());
            String ret = client.callService();

            // The reply is not parsed; the task cannot report whether the upload was accepted.
            logMessage(ret);
        }


        return null;
    }

    /**
     * Null messages are skipped, since several logged values come from lookups that may return
     * null.
     */
    void logMessage(String message) {
        if (message != null) {
            Log.i(this.getClass().getName(), message);
        }
    }

}
