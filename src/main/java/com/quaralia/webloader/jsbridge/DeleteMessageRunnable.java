/*
 * Deletes one stored message of the current user by its guid and reports success only when a row
 * was removed.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 删除消息
 */
final class DeleteMessageRunnable implements Runnable {

    final String msgGuid;
    final Callback callback;


    DeleteMessageRunnable(String msgGuid, Callback callback) {
        this.msgGuid = msgGuid;
        this.callback = callback;
    }


    public void run() {
        String userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");

        int rows = ConfigStore.deleteMessage(userGuid, msgGuid);

        // A guid that matches nothing removes no rows and so comes back as failure.
        callback.apply(rows > 0 ? JSBridge.getSuccessJSONObject() : JSBridge.getFailJSONObject());
    }
}
