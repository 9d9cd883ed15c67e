package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeImpl$28$2 implements DialogInterface.OnClickListener {
    final BridgeImpl$28 outer;

    BridgeImpl$28$2(BridgeImpl$28 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            // Only which is reported here. Unlike BridgeImpl$28$1, the typed text is not sent.
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
