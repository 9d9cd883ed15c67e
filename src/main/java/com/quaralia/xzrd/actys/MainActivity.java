/*
 * Main screen host. It keeps a static reference to itself so the login screen can close it, and
 * listens for contact-sync progress broadcasts. It starts push, error reporting and an update
 * check, and hooks up one of two IM modes chosen by isWxxEnable (1 or 2). When stored flags say
 * the user is logged in, it re-runs LoginTask; if no local users exist, it also clears local data
 * and animates a progress ring toward the broadcast percentage. onDestroy undoes the receivers and
 * pending messages. Back needs two presses within 2 s, and an "otherLogin" intent resets the tabs
 * and user info.
 */
package com.quaralia.xzrd.actys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.easeim.EaseIMAction;
import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.support.ErrorReporter;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.ActionReceiver;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.action.CommonAction;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;
import com.quaralia.xzrd.service.PushIntentService;
import com.quaralia.xzrd.service.PushService;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

public class MainActivity extends MOABaseActivity implements ActionReceiver {

    /**
     * Holds the most recently created instance; assigned in onCreate and used by LoginActivity to
     * finish the old screen.
     */
    public static Activity activity;
    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    ContactSyncAction synAction;
    private long exitTime = 0;
    /**
     * Starts at 1 so the ring can leave 0 before any broadcast: a first message of 0 sees 1 > 0,
     * draws 0, and queues 1.
     */
    int synPercent = 1;
    private EaseIMAction easeIMAction;
    private UIDataReceiver dataReceiver = null;
    XZMainTabbarFragment tabbarFragment;
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. The 0–1 value is truncated to a whole percent, so 0.456
            // becomes 45, and a 0 stops the ring without the success toast.
            float percent = intent.getFloatExtra("Percent", 0);// 进度0-------- 1
            synPercent = (int) (percent * 100);
        }
    };

    /**
     * Each message carries the shown percent and is re-posted every 30 ms. It advances by one
     * only while synPercent is ahead of it; otherwise the same one is re-sent. setPercent reaches at
     * most 99, and the message carrying 100 hides the views, so a full run takes at least 3 s.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int shownPercent = (Integer) msg.obj;
            // When synPercent is 0 or lower, control falls to the else branch and the ring hides
            // with no toast.
            if (shownPercent < 100 && synPercent > 0) {
                // A new Message is built because Android refuses to send one that is still being
                // dispatched.
                final Message message = new Message();
                message.what = 0;
                message.obj = shownPercent;
                if (synPercent > shownPercent) {
                    circleProgressbar.setPercent(shownPercent);
                    message.obj = shownPercent + 1;
                }
                handler.sendMessageDelayed(message, 30);
            } else {
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                if (synPercent > 0) {
                    StatusDialogHelper.showToast(getActivity(), "同步成功");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_main);
        // Assigned early so the static reference points at this instance before any other setup.
        activity = this;
        getNbBar().hide();
        // Looked up from the layout here and used by onNewIntent to switch tabs.
        tabbarFragment=(XZMainTabbarFragment)getFragmentManager().findFragmentById(R.id.msb_frgTabbar);
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        IntentFilter intentFilter = new IntentFilter("BroadCast_SynPercent_Action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(synPercentReceiver, intentFilter);
        // Hidden by default; the ring is shown only when the sync check below finds no users.
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);
        synAction = new ContactSyncAction(this);
        initPush();
        ErrorReporter.startBackgroundWorker();
        UpdateHelper.checkUpdate(getActivity(), null);
        if (MOABaseInfo.isWxxEnable() == 1) {
            dataReceiver = new UIDataReceiver();
            FileTransferHelper.registerReceiver(dataReceiver, getContext());
        }
        if (ConfigStore.getValue("MOA_KEY_ISLogin").equals("1") && ConfigStore.getValue("MOA_KEY_ISRenDa").equals("1")) {
            // With no users, local data is cleared and the ring is started at 0; checkLogin runs
            // either way.
            if (!synAction.hasUsers()) {
                circleProgressbar.setVisibility(View.VISIBLE);
                circleProgressbarLayout.setVisibility(View.VISIBLE);
                synAction.clearLocalData();
                Message message = new Message();
                message.what = 0;
                // Autoboxed to Integer, which the handler casts back.
                message.obj = 0;
                handler.sendMessage(message);
            }
            checkLogin();
        }
        // Mode 2 uses EaseIMAction, which is attached in onResume, detached in onStop and
        // unregistered in onDestroy.
        if (MOABaseInfo.isWxxEnable() == 2 && ConfigStore.getValue("MOA_KEY_ISLogin").equals("1") && ConfigStore.getValue("MOA_KEY_ISRenDa").equals("1")) {
            easeIMAction = new EaseIMAction(activity);
            easeIMAction.handleIntentState(savedInstanceState);
            easeIMAction.registerReceivers();
        }
    }
    private void initPush() {
        PushManager.getInstance().initialize(getBaseActivity(), PushService.class);
        // Stores whatever client id the push SDK reports right after initialize.
        ConfigStore.setValue("MOAConfigKeys_clientId", PushManager.getInstance().getClientid(this));
        PushManager.getInstance().registerPushIntentService(getBaseActivity(), PushIntentService.class);
    }
    /**
     * 检测登录
     */
    private void checkLogin() {
        // Unlike on the login screen, no username or password is set here. The success callback is
        // empty and the other callbacks are null, so the reply is only passed through
        // ResponseHandler.
        LoginTask loginTask = new LoginTask();
        loginTask.refreshHandler = new SearchCallbacks.SearchListener() {
            @Override
            public void refresh(Object object) {
                new ResponseHandler(getBaseActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                    @Override
                    public void deal() {
                    }
                }, null, null, null).handleResponse();
            }
        };
        loginTask.start();
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        Intent intent = new Intent(MainActivity.this, MOASettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (easeIMAction != null && MOABaseInfo.isWxxEnable() == 2) {
            easeIMAction.attach();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (easeIMAction != null && MOABaseInfo.isWxxEnable() == 2) {
            easeIMAction.detach();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synPercentReceiver);
        // Drops queued ring messages so the 30 ms loop does not touch the views after destroy.
        handler.removeCallbacksAndMessages(null);
        if (dataReceiver != null) {
            FileTransferHelper.unregisterReceiver(dataReceiver, getContext());
        }
        if (easeIMAction != null) {
            easeIMAction.unregisterReceivers();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // exitTime starts at 0, so the first press always toasts. With a press at 10000 ms and
            // another at 11500, the gap is 1500 and the activity finishes; a second press at 12500
            // toasts again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                StatusDialogHelper.showToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        } else {
            // Only keys other than Back reach the default handling; Back always returns true.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("type")
                && "otherLogin".equals(intent.getStringExtra("type"))) {
            // Resets the static tab index and selects and shows tab 0 before clearing the user
            // info.
            XZMainTabbarFragment.index = 0;
            tabbarFragment.tabbar.selectTab(0);
            tabbarFragment.setItem(0);
            CommonAction.clearUserInfo(this);
            StatusDialogHelper.showToast(this, "账号在别的设备上登录，请重新登录");
            // A negative position means there is no IM tab; otherwise its badge text is cleared.
            int WxxPos = MOABaseInfo.needWXX();
            if (WxxPos >= 0) {
                XZMainTabbarFragment.tabbarFragment.changeTips(WxxPos, "");
            }
        }
    }
    @Override
    public void receiveMessageAction(Context context, Intent intent) {
        int WxxPos = MOABaseInfo.needWXX();
        // 处理云通讯连接状态
        String action = intent.getStringExtra("MQTTSTATE");
        // Only MQTT state "02" is forwarded to FileTransferHelper.
        if (action != null && action.equals("02")) {
            FileTransferHelper.handleMqttState(context, action);
        }
        String NotiReflag = intent.getStringExtra("NOTIFI_REFLAG");
        String groupname = intent.getStringExtra("groupname");
        // Notification flag "03" reports a dissolved group and "04" a removal, each naming the
        // group from the extra.
        if ("03".equals(NotiReflag)) {
            StatusDialogHelper.show(context, "群组" + groupname + "已被解散");
        } else if ("04".equals(NotiReflag)) {
            StatusDialogHelper.show(context, "您已被移出群组" + groupname);
        }

        // The IM tab's fragment is cast to IMChatFragment and given the MQTT state. Its badge is
        // then set to the unread count as text.
        if (WxxPos >= 0) {
            ((IMChatFragment) (FrmMainTabbarFragment.tabModels[WxxPos].fragment)).receiveMessageAction(action);
            XZMainTabbarFragment.tabbarFragment.changeTips(WxxPos, ChatDataStore.getUnreadCount() + "");
        }
    }

}
