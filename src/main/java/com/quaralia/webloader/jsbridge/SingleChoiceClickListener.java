/*
 * Answers a tap in the single-choice list by sending the tapped item's index to the page as which,
 * through the callback of ShowChoiceDialogRunnable.
 */
package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class SingleChoiceClickListener implements DialogInterface.OnClickListener {
    final ShowChoiceDialogRunnable outer;

    SingleChoiceClickListener(ShowChoiceDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            // A JSONException is only printed, and the page then gets no reply.
            e.printStackTrace();
        }
    }
}
