/*
 * Reads the current user's sequence id from config storage, and the user id returns that same
 * value.
 */
package com.quaralia.mobileim.data;

import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 当前即时通讯用户(登录时保存的 MOAConfigKeys_SequenceId)
 */
public class UserSession {

    public static String getSequenceId() {
        return ConfigStore.getValue("MOAConfigKeys_SequenceId");
    }

    public static String getUserId() {
        return getSequenceId();
    }
}
