/*
 * Opens a two-button confirm dialog through StatusDialogHelper on the fragment's activity. It
 * passes title, message, cancelable flag and button labels through unchanged. Each of the two
 * listeners is given this runnable so it can reach callback.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

final class ShowConfirmDialogRunnable implements Runnable {
    final EJSFragment webLoader;
    final String title;
    final String msg;
    final boolean cancelable;
    /**
     * btn1 and btn2 are passed in that order, right after cancelable. Which label pairs with
     * ConfirmOkListener is decided inside showConfirm.
     */
    final String btn1;
    final String btn2;
    final Callback callback;

    ShowConfirmDialogRunnable(EJSFragment webLoader, String title, String msg, boolean cancelable,
            String btn1, String btn2, Callback callback) {
        this.webLoader = webLoader;
        this.title = title;
        this.msg = msg;
        this.cancelable = cancelable;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Nothing is reported from run itself. The only results come from the two click listeners,
        // each sending the which value.
        StatusDialogHelper.showConfirm(webLoader.getActivity(), title, msg, cancelable, btn1, btn2,
                new ConfirmOkListener(this), new ConfirmCancelListener(this));
    }
}
