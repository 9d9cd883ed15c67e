package com.quaralia.webloader.jsbridge;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeImpl$24$4 implements DialogInterface.OnClickListener {
    final BridgeImpl$24 outer;

    BridgeImpl$24$4(BridgeImpl$24 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject json = new JSONObject();
            // Reports the which value given for the chosen entry, so the page maps it back into
            // items.
            json.put("which", which);
            outer.callback.apply(JSBridge.getSuccessJSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
