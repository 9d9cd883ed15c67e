/*
 * Robolectric test of chat mode 2, in which chat runs through the IM SDK client. One scenario logs
 * in, receives a message that shows with an unread count in the conversation list, opens that chat
 * and replies, adds a group, opens it from the contacts tab and sends to it, and finally checks
 * that logout also leaves the SDK. tearDown empties the SDK's conversations and groups, logs out
 * and restores the static tab models, so each test starts from the same state.
 */
package com.quaralia.easeim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.mobileim.ChatJobsTest;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.action.CommonAction;
import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Chat mode 2: the IM cloud SDK (com.hyphenate stand-in, groups and messages in memory). */
@RunWith(RobolectricTestRunner.class)
@Config(application = EaseApp.class)
public class EaseJobsTest {

    /**
     * Captured at class load and restored after each test, because tabModels is static and
     * outlives a single test.
     */
    static final TabModel[] PLAIN_TABS = FrmMainTabbarFragment.tabModels;

    @After
    public void tearDown() {
        EMClient.getInstance().chatManager().getAllConversations().clear();
        EMClient.getInstance().groupManager().getAllGroups().clear();
        EMClient.getInstance().logout(true, null);
        FrmMainTabbarFragment.tabModels = PLAIN_TABS;
    }

    @Test
    public void messagesGroupsAndLogoutThroughTheSdk() {
        // Starts the main screen and logs in through the shared chat test helper. The SDK's
        // current user must then be the account that logged in.
        final MainActivity main = ChatJobsTest.startAndLogin();
        assertEquals("zhangwei", EMClient.getInstance().getCurrentUser());

        // a message arriving while the main screen is open shows on the chat tab's badge and list
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("明天的会改到十点", "zhangwei"));
        // needWXX gives the chat tab's index, which is used both to select the tab and to read its
        // fragment.
        int chatTab = MOABaseInfo.needWXX();
        XZMainTabbarFragment.tabbarFragment.setItem(chatTab);
        // Waits until the conversation row shows the sender with an unread count of 1.
        ChatJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.texts(main).contains("zhangwei (1)");
            }
        });
        // The chat tab's fragment view is the conversation list. Clicking row 0 starts the chat
        // activity, which is then built from that Intent.
        ListView conversations = (ListView) FrmMainTabbarFragment.tabModels[chatTab].fragment.getView();
        conversations.performItemClick(null, 0, 0);
        EaseChatActivity chat = Robolectric.buildActivity(EaseChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).toString().contains("明天的会改到十点"));
        send(chat, "好的");
        assertTrue(Screens.texts(chat).toString().contains("好的"));

        // the contacts tab's 群组 segment lists the SDK's groups; tapping one opens its group chat
        EMClient.getInstance().groupManager().getAllGroups().add(new EMGroup("g-office", "办公室群"));
        // Tab 2 is the contacts tab. Idling the main looper lets its fragment attach before it is
        // used.
        XZMainTabbarFragment.tabbarFragment.setItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
        // Segment 2 is the one that lists the SDK's groups.
        contacts.segAction(2);
        ChatJobsTest.waitShows(main, "办公室群");
        // Opens the first group, whose id travels in the userId extra.
        contacts.onItemClick(null, null, 0, 0);
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals("g-office", group.getStringExtra("userId"));
        EaseChatActivity groupChat = Robolectric.buildActivity(EaseChatActivity.class, group).setup().get();
        send(groupChat, "大家好");
        // The text just sent must be the last message of the group's conversation in the SDK.
        assertEquals("大家好", EaseIMAction.textOf(EMClient.getInstance().chatManager().getAllConversations().get("g-office").getLastMessage()));

        // logout leaves the SDK too
        CommonAction.clearUserInfo(main);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    /**
     * Types text into the chat screen's input and taps send by position: the content root's third
     * child is the bottom bar, its first child the input and its second the send button, so
     * changing that layout breaks this helper. Idling the looper lets posted UI work finish before
     * the caller asserts.
     */
    static void send(EaseChatActivity chat, String text) {
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bottom = (ViewGroup) root.getChildAt(2);
        ((EditText) bottom.getChildAt(0)).setText(text);
        bottom.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
