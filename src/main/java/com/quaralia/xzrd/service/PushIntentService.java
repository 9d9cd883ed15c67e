/*
 * Receives push SDK callbacks. For a transparent message it acknowledges receipt to the push
 * service, keeps the payload as text in mData, and starts MainActivity when it is not the base of
 * a recent task. The client-id callback only logs, and the others do nothing.
 */
package com.quaralia.xzrd.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.widget.SystemUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执<br>
 */
public class PushIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    private String mData;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String clientid = msg.getClientId();


        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // A null payload is only logged, and mData keeps whatever an earlier message left there.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // new String(byte[]) decodes with the platform default charset.
            mData = new String(payload);
            Log.i(TAG, "receiver payload = " + mData);
        }
        // isActivityRunning checks only the base activity of up to ten running tasks. When
        // MainActivity is not found there, a new instance is started. FLAG_ACTIVITY_NEW_TASK is
        // required because this context is a service, not an activity.
        if (!SystemUtils.isActivityRunning(this, MainActivity.class)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is only logged, not stored.
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

}
