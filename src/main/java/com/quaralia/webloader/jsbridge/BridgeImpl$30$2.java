package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.controls.IconClickListener;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeImpl$30$2 implements IconClickListener {
    final BridgeImpl$30 outer;

    BridgeImpl$30$2(BridgeImpl$30 outer) {
        this.outer = outer;
    }

    @Override
    public void iconClick(int which) {
        try {
            JSONObject json = new JSONObject();
            json.put("which", which);
            // Same result shape as BridgeImpl$30$1, so the page relies on which to tell the icons
            // apart.
            outer.val$callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
