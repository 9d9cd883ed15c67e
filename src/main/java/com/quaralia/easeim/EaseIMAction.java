/*
 * Connects the main screen to the chat SDK. A message listener raises push notifications while the
 * screen is detached and refreshes the unread badge on the tab at MOABaseInfo.needWXX(). Callers
 * register and unregister the listener, and call attach() or detach() as the screen is shown or
 * hidden. Static helpers insert the conversation tab, extract message text and open a group chat.
 */
package com.quaralia.easeim;

import android.app.Activity;
import android.os.Bundle;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.quaralia.easeim.adapter.EaseGroupAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.mobileim.action.ImEventDispatcher;
import com.quaralia.mobileoa.action.MessagePushHelper;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面上的环信即时通讯(模式2):消息监听、未读数、聊天页签
 */
public class EaseIMAction {
    final Activity activity;
    /**
     * When true, incoming messages only update the badge and raise no notification.
     */
    boolean attached;
    final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!attached) {
                        for (EMMessage message : messages) {
                            MessagePushHelper.showPushNotification(message.getFrom(), textOf(message));
                        }
                    }
                    refreshUnread();
                }
            });
        }
    };

    public EaseIMAction(Activity activity) {
        this.activity = activity;
    }

    static String textOf(EMMessage message) {
        // A body that is not text gives an empty string rather than null, so callers can display
        // or join the result directly.
        return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
    }

    /**
     * 保存的状态表明账号冲突时按异地登录处理
     */
    public void handleIntentState(Bundle savedInstanceState) {
        // Only a saved state whose isConflict flag is true starts the other-login handling; a null
        // state does nothing.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            ImEventDispatcher.handleOtherLogin("otherLogin", "");
        }
    }

    public void registerReceivers() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public void unregisterReceivers() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * 界面可见:刷新未读数,新消息不再弹通知
     */
    public void attach() {
        attached = true;
        refreshUnread();
    }

    public void detach() {
        attached = false;
    }

    final void refreshUnread() {
        // A negative index means there is no chat tab, so no badge is set; the badge also waits
        // until the main tab fragment exists.
        int index = MOABaseInfo.needWXX();
        if (index >= 0 && FrmMainTabbarFragment.mainTabbarFragment != null) {
            // The badge shows the SDK's unread total across all conversations, converted to text.
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(index, EMClient.getInstance().chatManager().getUnreadMessageCount() + "");
        }
    }

    /**
     * 主界面页签:在 MOABaseInfo.needWXX() 位置加入会话页签
     */
    public static TabModel[] getTabItems() {
        List<TabModel> tabs = new ArrayList<TabModel>(Arrays.asList(FrmMainTabbarFragment.tabModels));
        int index = MOABaseInfo.needWXX();
        // Nothing is inserted when the tab at that index is already a conversation tab, so
        // repeated calls add no second tab. An index past the end appends instead: index 5 with 3
        // tabs inserts at position 3.
        if (index >= 0 && !(index < tabs.size() && tabs.get(index).fragment instanceof EaseConversationFragment)) {
            tabs.add(Math.min(index, tabs.size()), new TabModel("消息", R.drawable.im_tab_chat_normal, R.drawable.im_tab_chat_selected, new EaseConversationFragment()));
        }
        return tabs.toArray(new TabModel[tabs.size()]);
    }

    /**
     * 打开群聊
     */
    public static void startGroupAction(Activity activity, int position, EaseGroupAdapter adapter) {
        EMGroup group = adapter.getItem(position);
        EaseChatActivity.start(activity, group.getGroupId(), group.getGroupName(), true);
    }
}
