/*
 * Returns the app's version name, read through DeviceUtil from the hosting activity, as
 * VersionName inside a success object.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.util.DeviceUtil;
import com.quaralia.webloader.view.EJSFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本名称
 */
final class GetVersionNameRunnable implements Runnable {


    final EJSFragment webLoader;
    final Callback callback;


    GetVersionNameRunnable(EJSFragment webLoader, Callback callback) {
        this.webLoader = webLoader;
        this.callback = callback;
    }


    public void run() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("VersionName", DeviceUtil.getVersionName(webLoader.getActivity()));
            callback.apply(JSBridge.getSuccessJSONObject(resultObject));
        } catch (JSONException e) {
            // If the JSON put fails, only the stack trace is printed and the page gets no
            // callback.
            e.printStackTrace();
        }
    }
}
