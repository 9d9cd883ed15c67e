package com.quaralia.webloader.jsbridge;

import android.widget.EditText;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

final class BridgeImpl$28 implements Runnable {
    final EJSFragment webLoader;
    final String title;
    final boolean cancelable;
    final EditText et;
    final Callback callback;

    BridgeImpl$28(EJSFragment webLoader, String title, boolean cancelable, EditText et,
            Callback callback) {
        this.webLoader = webLoader;
        this.title = title;
        this.cancelable = cancelable;
        this.et = et;
        this.callback = callback;
    }

    @Override
    public void run() {
        // et comes from the caller and is shared with BridgeImpl$28$1, which reads its text on
        // click. run itself reports nothing.
        StatusDialogHelper.showInput(webLoader.getActivity(), title, cancelable, et, new BridgeImpl$28$1(this),
                new BridgeImpl$28$2(this));
    }
}
