/*
 * Starts an update check for the hosting activity and reports success to the page straight away.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.webloader.view.EJSFragment;

final class CheckUpdateRunnable implements Runnable {


    final EJSFragment webLoader;
    final Callback callback;


    CheckUpdateRunnable(EJSFragment webLoader, Callback callback) {
        this.webLoader = webLoader;
        this.callback = callback;
    }


    public void run() {
        UpdateHelper.checkUpdate(webLoader.getActivity(), new UpdateHelper.UpdateCallback() {
            @Override
            public void deal() {
                StatusDialogHelper.showMessage(webLoader.getActivity(), "当前已经是最新版本");
            }
        });
        // Sent without waiting for the check, so success means the check was started, not that it
        // found or installed anything.
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
