package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.IconClickListener;

import org.json.JSONException;
import org.json.JSONObject;

class RowIconClickListener implements IconClickListener {
    final ShowIconPopupRunnable outer;

    RowIconClickListener(ShowIconPopupRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void iconClick(int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            // Reports which icon was clicked through callback. A JSONException from put skips
            // the callback entirely.
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
