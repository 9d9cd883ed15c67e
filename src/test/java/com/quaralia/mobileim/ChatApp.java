package com.quaralia.mobileim;

import com.quaralia.frame.application.TestApplication;

/** The app in chat mode 1 (own chat over MQTT): the setting is stored before the Application starts. */
public class ChatApp extends TestApplication {

    @Override
    public void onCreate() {
        getSharedPreferences("frame_config", MODE_PRIVATE).edit().putString("MOAConfigKeys_WxxEnable", "1").commit();
        super.onCreate();
    }
}
