package com.quaralia.listener;

/**
 * 即时通讯事件：消息、被挤下线、上线、错误、用户就绪
 */
public interface ImEventListener {
    void onMessage(String title, String content);

    void onOtherLogin(String actionType, String guid);

    void onOnlineLogin(String actionType, String guid);

    void onError(Throwable t);

    void onUserReady();
}
