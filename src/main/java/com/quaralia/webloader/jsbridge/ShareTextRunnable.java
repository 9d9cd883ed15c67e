/*
 * Shows the text in a dialog with a copy button and a send button. Copying puts the text on the
 * clipboard as plain text, and sending opens the system share chooser. No callback is held, so the
 * page gets no reply from this request.
 */
package com.quaralia.webloader.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

final class ShareTextRunnable implements Runnable {

    final EJSFragment webLoader;
    final String msg;


    ShareTextRunnable(EJSFragment webLoader, String msg) {
        this.webLoader = webLoader;
        this.msg = msg;
    }


    public void run() {
        // The first listener copies and the second sends; both read msg from the field at the
        // moment of the click.
        StatusDialogHelper.showDialog(webLoader.getActivity(),
            null,
            msg,
            true,
            "复制",
            "发送",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager cm = (ClipboardManager) webLoader.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label "simple text" only describes the clip; the copied content is msg.
                    ClipData clipData = ClipData.newPlainText("simple text", msg);
                    cm.setPrimaryClip(clipData);
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent sendInt = new Intent();
                    sendInt.setAction(Intent.ACTION_SEND);
                    sendInt.putExtra(Intent.EXTRA_TEXT, msg);
                    sendInt.setType("text/plain");
                    // Started from the fragment and wrapped in a chooser, so the user picks the
                    // target app each time.
                    webLoader.startActivity(Intent.createChooser(sendInt, "发送"));
                }
            });
    }
}
