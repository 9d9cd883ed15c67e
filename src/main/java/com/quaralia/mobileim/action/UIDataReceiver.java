/*
 * Broadcast receiver that hands each received intent, with its context, to the ActionReceiver
 * stored in receiver; while that field is null, every broadcast is dropped.
 */
package com.quaralia.mobileim.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 即时通讯界面广播,转发给注册它的界面
 */
public class UIDataReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.quaralia.mobileim.UIDataReceiver";

    ActionReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiver != null) {
            receiver.receiveMessageAction(context, intent);
        }
    }
}
