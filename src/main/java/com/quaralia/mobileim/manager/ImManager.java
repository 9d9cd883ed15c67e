/*
 * A lazily created singleton that keeps one ImEventListener for IM events and starts the MQTT
 * service with the application context. Because getInstance is synchronized, concurrent first
 * calls still share one instance.
 */
package com.quaralia.mobileim.manager;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.listener.ImEventListener;

/**
 * 内置即时通讯(mqtt)的入口;事件经 ImEventListener 通知出去
 */
public class ImManager {
    private static ImManager instance;

    private ImEventListener eventListener;

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null clears it.
     */
    public void setEventListener(ImEventListener listener) {
        this.eventListener = listener;
    }

    public ImEventListener getEventListener() {
        return eventListener;
    }

    /**
     * 已登录时连接即时通讯服务器
     */
    public void start() {
        FrmMqttService.start(AppUtil.getApplicationContext());
    }
}
