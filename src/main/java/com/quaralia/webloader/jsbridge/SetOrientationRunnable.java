/*
 * Sets the hosting activity's requested orientation from a code and always reports success.
 */
package com.quaralia.webloader.jsbridge;

import android.content.pm.ActivityInfo;

import com.quaralia.webloader.view.EJSFragment;

final class SetOrientationRunnable implements Runnable {


    final String orientation;
    final EJSFragment webLoader;
    final Callback callback;


    SetOrientationRunnable(String orientation, EJSFragment fragment, Callback callback) {
        this.orientation = orientation;
        this.webLoader = fragment;
        this.callback = callback;
    }


    public void run() {
        // "1" requests portrait and "0" landscape. Any other value, null included, returns to an
        // unspecified orientation, which leaves the choice to the system again.
        if ("1".equals(orientation)) {//竖屏
            webLoader.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("0".equals(orientation)) {//横屏
            webLoader.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            webLoader.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        //无原因回调给前端
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
