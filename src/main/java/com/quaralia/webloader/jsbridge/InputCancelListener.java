/*
 * Answers the second button passed to showInput by ShowInputDialogRunnable, sending only {which}
 * through that runnable's callback.
 */
package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class InputCancelListener implements DialogInterface.OnClickListener {
    final ShowInputDialogRunnable outer;

    InputCancelListener(ShowInputDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            // Only which is reported here. Unlike InputOkListener, the typed text is not sent.
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            // On a JSONException nothing reaches the page, so its call stays unanswered.
            e.printStackTrace();
        }
    }
}
