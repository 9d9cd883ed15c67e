/*
 * Shows a message dialog with the page's title and text and replies with success straight away.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

final class ShowMessageDialogRunnable implements Runnable {
    final EJSFragment webLoader;
    final String title;
    final String msg;
    final Callback callback;

    ShowMessageDialogRunnable(EJSFragment webLoader, String title, String msg, Callback callback) {
        this.webLoader = webLoader;
        this.title = title;
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public void run() {
        StatusDialogHelper.showMessage(webLoader.getActivity(), title, msg);
        // Success is applied right after showMessage returns, without waiting for the user to
        // close the dialog.
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
