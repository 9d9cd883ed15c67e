package com.quaralia.webloader.jsbridge;

import android.widget.EditText;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

final class ShowInputDialogRunnable implements Runnable {
    final EJSFragment webLoader;
    final String title;
    final boolean cancelable;
    final EditText et;
    final Callback callback;

    ShowInputDialogRunnable(EJSFragment webLoader, String title, boolean cancelable, EditText et,
            Callback callback) {
        this.webLoader = webLoader;
        this.title = title;
        this.cancelable = cancelable;
        this.et = et;
        this.callback = callback;
    }

    @Override
    public void run() {
        // et comes from the caller and is shared with InputOkListener, which reads its text on
        // click. run itself reports nothing.
        StatusDialogHelper.showInput(webLoader.getActivity(), title, cancelable, et, new InputOkListener(this),
                new InputCancelListener(this));
    }
}
