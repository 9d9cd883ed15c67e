/*
 * Sends the index of the pressed confirm-dialog button to the page as a success object with a
 * which field, through the callback of ShowConfirmDialogRunnable.
 */
package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmOkListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialogRunnable outer;

    ConfirmOkListener(ShowConfirmDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
