package com.quaralia.easeim;

import com.quaralia.frame.application.TestApplication;

/** The app in chat mode 2 (the IM SDK): the setting is stored before the Application starts. */
public class EaseApp extends TestApplication {

    @Override
    public void onCreate() {
        getSharedPreferences("frame_config", MODE_PRIVATE).edit().putString("MOAConfigKeys_WxxEnable", "2").commit();
        super.onCreate();
    }
}
