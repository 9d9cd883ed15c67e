package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeImpl$23$2 implements DialogInterface.OnClickListener {
    final BridgeImpl$23 outer;

    BridgeImpl$23$2(BridgeImpl$23 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            // Same result shape as BridgeImpl$23$1, so the page must use which to know which
            // button was pressed.
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
