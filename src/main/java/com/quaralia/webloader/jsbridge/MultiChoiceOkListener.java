/*
 * Sends the final check states of the multi-choice dialog built by ShowChoiceDialogRunnable to the
 * page as {choiceState}. This happens when the button this listener is attached to is clicked, and
 * the result goes through that runnable's callback.
 */
package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class MultiChoiceOkListener implements DialogInterface.OnClickListener {
    final ShowChoiceDialogRunnable outer;
    /**
     * ShowChoiceDialogRunnable sizes this array to match items, so choiceState holds one flag per
     * item in item order.
     */
    final boolean[] checked;

    MultiChoiceOkListener(ShowChoiceDialogRunnable outer, boolean[] checked) {
        this.outer = outer;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Builds one flag per item, joined by commas. Checked, unchecked, checked gives
            // "1,0,1", and an empty array gives an empty string.
            String choiceState = "";
            for (int i = 0; i < checked.length; i++) {
                choiceState = choiceState + (checked[i] ? "1" : "0");
                if (i < checked.length - 1) {
                    choiceState = choiceState + ",";
                }
            }
            JSONObject json = new JSONObject();
            json.put("choiceState", choiceState);
            // The clicked button's which value is not sent, only the states.
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
