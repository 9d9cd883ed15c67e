/*
 * Relays the index of the tapped action-sheet item to the page: onItemClick wraps which in a
 * success JSON object and hands it to the callback held by ShowActionSheetRunnable.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.actionsheet.ActionSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

class ActionSheetItemClickListener implements ActionSheetDialog.OnItemClickListener {
    final ShowActionSheetRunnable outer;

    ActionSheetItemClickListener(ShowActionSheetRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
