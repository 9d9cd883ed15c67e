/*
 * Deletes all stored messages of the current user and reports whether any row was removed.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 批量
 */
final class ClearMessagesRunnable implements Runnable {

    final Callback callback;


    ClearMessagesRunnable(Callback callback) {
        this.callback = callback;
    }


    public void run() {
        String userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");

        int rows = ConfigStore.clearMessages(userGuid);

        // Zero rows, including a user with nothing stored, is reported as failure.
        callback.apply(rows > 0 ? JSBridge.getSuccessJSONObject() : JSBridge.getFailJSONObject());
    }
}
