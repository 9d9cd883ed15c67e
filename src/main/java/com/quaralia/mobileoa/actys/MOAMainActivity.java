/*
 * Main screen of the app, hosting a tab bar fragment and a left drawer menu. On start it checks
 * the login, starts error reporting and an update check, and then either shows a circular progress
 * display for a first contact sync or starts the MQTT service. Sync progress arrives by broadcast
 * into synPercent, and a handler polls that value every 30 ms, moving the shown percent up one
 * step at a time. MOABaseInfo.isWxxEnable() picks a file-transfer UI receiver (value 1) or an
 * EaseIM action (value 2), and these are attached and released across resume, stop and destroy. As
 * an ActionReceiver it also shows group notices and refreshes the chat tab badge.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.easeim.EaseIMAction;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.MessageDialog;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.utils.StatusHelper;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.frame.support.ErrorReporter;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.ActionReceiver;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.MOALeftMenuFragment;
import com.quaralia.mobileoa.task.LoginCheckTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAMainActivity extends MOABaseActivity implements ActionReceiver {
    /**
     * Set to this instance in onCreate and never cleared here.
     */
    public static Activity activity;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    @InjectView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    FrmMainTabbarFragment fragment;
    /**
     * Starts at 1 so the handler loop's synPercent > 0 test passes before any broadcast arrives; a
     * broadcast that sets it to 0 ends the loop without the success notice.
     */
    int synPercent = 1;
    private EaseIMAction easeIMAction;
    private UIDataReceiver dataReceiver = null;
    // 广播接受者
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treated as a fraction and truncated, so 0.457 becomes 45, and a missing extra
            // becomes 0.
            float percent = intent.getFloatExtra("Percent", 0);
            synPercent = (int) (percent * 100);
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message object carries the percent currently shown, as a boxed Integer.
            int progress = (int) msg.obj;
            // Trace: with synPercent 45 and progress 43, it shows 43 and posts 44. At 45 it
            // reposts 45 unchanged and keeps waiting. Once progress reaches 100, the else branch
            // runs.
            if (progress < 100 && synPercent > 0) {
                Message nextMessage = new Message();
                nextMessage.what = 0;
                nextMessage.obj = progress;
                if (synPercent > progress) {
                    circleProgressbar.setPercent(progress);
                    progress += 1;
                    nextMessage.obj = progress;
                }
                // Reposting even when progress does not advance turns this into a 30 ms poll of
                // synPercent; onDestroy removes any pending message.
                handler.sendMessageDelayed(nextMessage, 30);
            } else {
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                // Reaching this branch with synPercent 0 hides the progress views but shows no
                // success notice.
                if (synPercent > 0) {
                    StatusDialogHelper.showMessage(getActivity(), "同步成功");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setLayout(R.layout.frm_maincontentlayout);
        getNbBar().hide();
        fragment = (FrmMainTabbarFragment) getFragmentManager().findFragmentById(R.id.frgTabbar);
        // The right drawer is locked shut; only the left drawer is opened, through
        // displayLeftMenu.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        getFragmentManager().beginTransaction().add(R.id.id_left_menu, new MOALeftMenuFragment()).commit();
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        // This action string must match the one used by whoever sends the sync progress broadcast.
        IntentFilter filter = new IntentFilter("BroadCast_SynPercent_Action");
        //注册广播接受者
        registerReceiver(synPercentReceiver, filter);
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);
        ContactSyncAction contactSyncAction = new ContactSyncAction(MOAMainActivity.this);

        checkLogin();
        ErrorReporter.startBackgroundWorker();
        UpdateHelper.checkUpdate(getActivity(), null);
        if (MOABaseInfo.isWxxEnable() == 1) {
            dataReceiver = new UIDataReceiver();
            FileTransferHelper.registerReceiver(dataReceiver, getContext());
        }
        // With no users stored, local data is cleared and the progress display is started at 0. On
        // this path the MQTT service is not started here.
        if (!contactSyncAction.hasUsers()) {
            circleProgressbar.setVisibility(View.VISIBLE);
            circleProgressbarLayout.setVisibility(View.VISIBLE);
            //如果没有同步过通讯录，就同步通讯录
            contactSyncAction.clearLocalData();
            Message message = new Message();
            message.what = 0;
            message.obj = 0;
            handler.sendMessage(message);
        } else {
            FrmMqttService.start(getContext());
        }
        // Value 2 selects EaseIM, and savedInstanceState is handed to it so it can react to the
        // restored state.
        if (MOABaseInfo.isWxxEnable() == 2) {
            // EaseIM初始化工作
            easeIMAction = new EaseIMAction(activity);
            easeIMAction.handleIntentState(savedInstanceState);
            easeIMAction.registerReceivers();
        }
    }

    /**
     * 检测登录状态
     */
    private void checkLogin() {
        LoginCheckTask loginCheckTask = new LoginCheckTask();
        // The callback is assigned before start() so it is in place when the task reports its
        // result.
        loginCheckTask.refreshHandler = new SearchCallbacks.SearchListener() {
            @Override
            public void refresh(final Object result) {
                // ResponseHandler routes the result to one of four callbacks: success saves the
                // login info, a message opens a dialog, and the no-data and failure callbacks do
                // nothing.
                new ResponseHandler(getBaseActivity(), (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
                    @Override
                    public void deal() {
                        LoginInfoSaver.saveLoginInfo(result, null, null);
                    }
                }, new ResponseHandler.MessageCallback() {
                    @Override
                    public void deal(String msg) {
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setTitle("提示");
                        dialog.setConfirmButton("确定", new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(Button button) {
                                // Confirming the dialog clears the cached contact photos.
                                ContactPhotoUtils.clearPhotoCache(getActivity());
                            }
                        });
                        dialog.setMessage(msg);
                        dialog.show();
                    }
                }, new ResponseHandler.NoDataCallback() {
                    @Override
                    public void deal() {

                    }
                }, new ResponseHandler.FailCallback() {
                    @Override
                    public void deal() {

                    }
                }).handleResponse();
            }
        };
        loginCheckTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synPercentReceiver);
        // Passing null drops every pending progress message, so the polling loop cannot touch the
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
        if (MOABaseInfo.isWxxEnable() == 1) {
            if (dataReceiver != null) {
                FileTransferHelper.unregisterReceiver(dataReceiver, getContext());
            }
        }
        // easeIMAction is only created in mode 2, so it stays null in the other modes.
        if (easeIMAction != null) {
            easeIMAction.unregisterReceivers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MOABaseInfo.isWxxEnable() == 1) {
            // needWXX() gives the chat tab index, or a negative value when there is none. The if
            // has no braces, so only changeTips is guarded and updateStatus always runs in mode 1.
            if (MOABaseInfo.needWXX() >= 0)
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(MOABaseInfo.needWXX(),
                    ChatDataStore.getUnreadCount() + "");
            StatusHelper.updateStatus("1", "0", getContext());
        } else if (MOABaseInfo.isWxxEnable() == 2) {
            // attach here pairs with detach in onStop.
            easeIMAction.attach();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MOABaseInfo.isWxxEnable() == 2) {
            easeIMAction.detach();
        }
    }

    /**
     * Opens the left drawer, which holds MOALeftMenuFragment added in onCreate.
     */
    public void displayLeftMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void hideLeftMenu() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to ExitApp, which asks for a second press before finishing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ExitApp();
                break;
        }
        return false;
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * notice.
     */
    private long exitTime = 0;

    // 判断两次按键的间隔
    public void ExitApp() {
        // Example: a press at t shows the notice and stores t. Another press at t+1500 finishes
        // the activity, while one at t+2500 shows the notice again and stores the new time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            StatusDialogHelper.showNotice(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void receiveMessageAction(Context context, Intent intent) {
        int wxxType = MOABaseInfo.needWXX();
        String mqttstate = intent.getStringExtra("MQTTSTATE");
        // Only state "02" is forwarded to FileTransferHelper; the value, even when null, is still
        // passed to the chat fragment below.
        if (mqttstate != null && mqttstate.equals("02")) {
            FileTransferHelper.handleMqttState(context, mqttstate);
        }

        String notificateFlag = intent.getStringExtra("NOTIFI_REFLAG");
        String groupName = intent.getStringExtra("groupname");
        // Flag "03" shows the group-disbanded notice and "04" the removed-from-group notice; any
        // other value shows nothing.
        if ("03".equals(notificateFlag)) {
            StatusDialogHelper.showNotice(context, "群组" + groupName + "已被解散");
        } else if ("04".equals(notificateFlag)) {
            StatusDialogHelper.showNotice(context, "您已被移出群组" + groupName);
        }

        if (wxxType >= 0) {
            // The tab at this index is cast to IMChatFragment, so the chat tab must hold that
            // fragment type.
            IMChatFragment chatFragment = (IMChatFragment) FrmMainTabbarFragment.tabModels[wxxType].fragment;
            chatFragment.receiveMessageAction(mqttstate);
            // The badge is refreshed with the current unread count after the chat fragment has
            // handled the message.
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(wxxType, ChatDataStore.getUnreadCount() + "");
        }
    }
}
