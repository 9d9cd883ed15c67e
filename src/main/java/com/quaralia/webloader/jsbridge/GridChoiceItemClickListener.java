/*
 * Handles a tap on a cell of the grid choice dialog built by ShowChoiceDialogRunnable. It sends
 * {which: position} to the page through that runnable's callback and then closes the dialog.
 */
package com.quaralia.webloader.jsbridge;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class GridChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final ShowChoiceDialogRunnable outer;
    /**
     * The dialog that holds the grid. A null value is allowed and only skips the dismiss.
     */
    final AlertDialog alertDialog;

    GridChoiceItemClickListener(ShowChoiceDialogRunnable outer, AlertDialog alertDialog) {
        this.outer = outer;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject json = new JSONObject();
            // A tap on the third cell sends which 2.
            json.put("which", position);
            // position is the index into items. The result goes out before the dialog is
            // dismissed, and a JSONException skips both.
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
