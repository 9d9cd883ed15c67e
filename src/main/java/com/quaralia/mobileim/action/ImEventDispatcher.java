package com.quaralia.mobileim.action;

import android.content.Intent;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileim.sync.ServerTimeSyncStarter;
import com.quaralia.xzrd.actys.MainActivity;

/**
 * 即时通讯事件转给界面
 */
public class ImEventDispatcher {
    private static ImEventDispatcher instance;

    public static synchronized ImEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ImEventDispatcher();
        }
        return instance;
    }

    /**
     * 新消息:通知已注册的界面刷新会话列表和未读数
     */
    public void notifyMessage(String title, String content) {
        Intent intent = new Intent(UIDataReceiver.ACTION);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        AppUtil.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 账号在别的设备登录:回到主界面并退出登录
     */
    public static void handleOtherLogin(String actionType, String guid) {
        Intent intent = new Intent(AppUtil.getApplicationContext(), MainActivity.class);
        intent.putExtra("type", "otherLogin");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppUtil.getApplicationContext().startActivity(intent);
    }

    public static void handleOnlineLogin(String actionType, String guid) {
        Log.i("IM", "online login: " + actionType + " " + guid);
    }

    public static void handleError(Throwable t) {
        Log.e("IM", "im connection error", t);
    }

    /**
     * 连接成功:同步服务器时间
     */
    public static void handleUserReady() {
        ServerTimeSyncStarter.startSync();
    }
}
