package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialogRunnable outer;

    ConfirmCancelListener(ShowConfirmDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            // Same result shape as ConfirmOkListener, so the page must use which to know which
            // button was pressed.
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
