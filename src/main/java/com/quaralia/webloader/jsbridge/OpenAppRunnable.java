/*
 * Launches another app or service for the page and reports success or failure. The target is
 * chosen in a fixed order. A package name comes first, with an explicit launcher class or else the
 * package's launch intent. An action name comes next, then a URI scheme. When data is given, it is
 * added as the param extra.
 */
package com.quaralia.webloader.jsbridge;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.webloader.view.EJSFragment;

/**
 * 打开APP
 */
final class OpenAppRunnable implements Runnable {

    final String packageName;
    final String className;
    final EJSFragment webLoader;
    final String actionName;
    final String scheme;
    final String data;
    final Callback callback;


    OpenAppRunnable(String packageName, String className, EJSFragment fragment, String actionName, String scheme, String data, Callback callback) {
        this.packageName = packageName;
        this.className = className;
        this.webLoader = fragment;
        this.actionName = actionName;
        this.scheme = scheme;
        this.data = data;
        this.callback = callback;
    }
    

    public void run() {
        try {
            Intent intent = null;
            // 打开其他App
            if (!TextUtils.isEmpty(packageName)) {
                if (!TextUtils.isEmpty(className)) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                } else {
                    // Returns null when the package has no launch entry, which falls through to
                    // the failure reply below.
                    intent = webLoader.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                }
            }
            else if (!TextUtils.isEmpty(actionName)) {
                intent = new Intent(actionName);
            }
            // 根据Scheme打开服务
            else if (!TextUtils.isEmpty(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
            }
            if (intent != null) {
                if (!TextUtils.isEmpty(data)) {
                    intent.putExtra("param", data);
                }
                // startActivity throws when nothing can handle the intent, and the catch turns
                // that into the failure reply.
                webLoader.getActivity().startActivity(intent);
                callback.apply(JSBridge.getSuccessJSONObject());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no field selected a target, the intent came back null, or any step threw.
        callback.apply(JSBridge.getFailJSONObject("打开失败"));
    }
}
