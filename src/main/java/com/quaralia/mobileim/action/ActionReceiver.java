package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;

/**
 * 接收 UIDataReceiver 转发的界面广播
 */
public interface ActionReceiver {
    void receiveMessageAction(Context context, Intent intent);
}
