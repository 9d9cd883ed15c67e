/*
 * Tells the page whether a message is saved for the current user, answering with isCollection "1"
 * or "0" inside a success object.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.storage.config.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckCollectionRunnable implements Runnable {


    final String msgGuid;
    final Callback callback;


    CheckCollectionRunnable(String msgGuid, Callback callback) {
        this.msgGuid = msgGuid;
        this.callback = callback;
    }


    public void run() {
        // Saved messages are looked up per user, keyed by the user guid held in ConfigStore.
        String userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");

        boolean saved = ConfigStore.isMessageSaved(userGuid, msgGuid);

        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("isCollection", saved ? "1" : "0");
            callback.apply(JSBridge.getSuccessJSONObject(resultObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
