/*
 * Stores a message record for the current user and reports success when a row was written.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.core.storage.config.ConfigStore;

//保存消息
final class SaveMessageRunnable implements Runnable {


    final String msgGuid;
    final String title;
    final String dateTime;
    final String publisher;
    final String type;
    final String url;
    final String remark;
    final String flag;
    final Callback callback;


    SaveMessageRunnable(String msgGuid, String title, String dateTime, String publisher, String type, String url, String remark, String flag, Callback callback) {
        this.msgGuid = msgGuid;
        this.title = title;
        this.dateTime = dateTime;
        this.publisher = publisher;
        this.type = type;
        this.url = url;
        this.remark = remark;
        this.flag = flag;
        this.callback = callback;
    }


    public void run() {
        String userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");
        // The time of saving, kept alongside the message's own dateTime that came from the page.
        String cDateTime = DateUtils.getCurrentDateTime();

        // Every field from the page is passed through as given, and the row is tied to the user
        // guid read from ConfigStore.
        int rows = ConfigStore.saveMessage(userGuid, msgGuid, title, dateTime, publisher, type, url, remark, flag, cDateTime);

        // Zero rows written is reported as failure.
        callback.apply(rows > 0 ? JSBridge.getSuccessJSONObject() : JSBridge.getFailJSONObject());
    }
}
