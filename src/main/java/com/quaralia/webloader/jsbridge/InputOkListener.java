/*
 * Answers the input dialog's confirm button by sending the page the button index and the text of
 * the EditText shared with ShowInputDialogRunnable.
 */
package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class InputOkListener implements DialogInterface.OnClickListener {
    final ShowInputDialogRunnable outer;

    InputOkListener(ShowInputDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            // trim drops leading and trailing whitespace, so an entry of only spaces arrives as an
            // empty string.
            json.put("content", outer.et.getText().toString().trim());
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
