package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.IconClickListener;

import org.json.JSONException;
import org.json.JSONObject;

class ColumnIconClickListener implements IconClickListener {
    final ShowIconPopupRunnable outer;

    ColumnIconClickListener(ShowIconPopupRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void iconClick(int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            // Same result shape as RowIconClickListener, so the page relies on which to tell the icons
            // apart.
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
