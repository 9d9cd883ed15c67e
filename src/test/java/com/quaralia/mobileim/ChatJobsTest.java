package com.quaralia.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.actys.IMChatRecordActivity;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.actys.IMGroupsMemberActivity;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.db.IMDatabaseHelper;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.sync.UserSyncHelper;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.MqttConnection;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.LoginActivity;
import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Chat mode 1: the app's own chat over the MQTT broker and the chat server's HTTP actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatApp.class)
public class ChatJobsTest {

    /** Mode 1 adds the chat tab to the static tab list; later tests get the plain list back. */
    static final TabModel[] PLAIN_TABS = FrmMainTabbarFragment.tabModels;
    final List<String> otherGot = Collections.synchronizedList(new ArrayList<String>());
    MqttConnection other;

    @After
    public void tearDown() {
        if (other != null) {
            other.close();
        }
        FrmMqttService.stop(RuntimeEnvironment.getApplication());
        IMDatabaseHelper.release();
        FrmMainTabbarFragment.tabModels = PLAIN_TABS;
    }

    public static void waitFor(Callable<Boolean> condition) {
        System.out.println("W10 wait " + new Throwable().getStackTrace()[1] + " " + System.currentTimeMillis());
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Splash, main screen, then the password login (zhangwei, chat user 1001); returns the new main screen. */
    public static MainActivity startAndLogin() {
        System.out.println("W10 start " + System.currentTimeMillis());
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(main).contains("消息"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.login_pas)).setText("zw123456");
        login.findViewById(R.id.normal_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    static MainActivity loggedInAndConnected() {
        MainActivity main = startAndLogin();
        assertEquals("1001", ConfigStore.getValue("MOAConfigKeys_SequenceId"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FrmMqttService.isConnected();
            }
        });
        return main;
    }

    /** Taps item index of the last popup menu opened (IconPopupWindow). */
    static void tapMenu(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = find(popup.getContentView(), GridView.class);
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The other user (李娜, chat user 1002) on a phone of her own: a second connection to the broker. */
    void otherUserOnline() {
        final boolean[] ready = new boolean[1];
        try {
            other = new MqttConnection(FrmMqttService.getServerUri(), "lina-phone", new String[]{FrmMqttService.getTopic("1002")}, new MqttConnection.Listener() {
                public void onConnected() {
                    ready[0] = true;
                }

                public void onConnectionLost(Throwable cause) {
                }

                public void onMessage(String topic, String payload) {
                    otherGot.add(payload);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        other.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ready[0];
            }
        });
    }

    void waitOtherGot(final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return otherGot.toString().contains(part);
            }
        });
    }

    static void waitShows(final Activity activity, final String text) {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Screens.texts(activity).toString().contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + Screens.texts(activity));
        }
    }

    static File file(String name, String text) throws Exception {
        File f = new File(FileTransferHelper.getFolderPath(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void textAndFileGoBothWaysThroughTheBroker() throws Exception {
        MainActivity main = loggedInAndConnected();
        otherUserOnline();
        other.publish("EpointMsgServerTopic", "{\"users\":{\"login\":{\"userid\":\"1002\",\"devicetype\":\"2\"}}}");
        // the chat tab fills with the offline messages fetched once connected; tapping 李娜's row opens the chat
        XZMainTabbarFragment.tabbarFragment.setItem(MOABaseInfo.needWXX());
        final IMChatFragment chats = (IMChatFragment) FrmMainTabbarFragment.tabModels[MOABaseInfo.needWXX()].fragment;
        waitShows(main, "会议材料");
        ListView rows = (ListView) chats.getView().findViewById(R.id.im_lv);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("1002".equals(((IMChatMsgModel) rows.getAdapter().getItem(i)).sender_userid)) {
                row = i;
            }
        }
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent open = shadowOf(main).getNextStartedActivity();
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, open).setup().get();
        assertTrue(Screens.texts(chat).toString().contains("会议材料"));
        waitShows(chat, "(手机在线)");

        // text and file from here reach 李娜
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("下午三点开会");
        chat.findViewById(R.id.btn_send).performClick();
        waitOtherGot("下午三点开会");
        File agenda = file("agenda.txt", "议程");
        chat.findViewById(R.id.btn_file).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("path", agenda.getAbsolutePath()));
        waitOtherGot("agenda.txt");

        // and hers, a second later each, reach this chat screen
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        IMChatMsgModel text = FileTransferHelper.createChatMessage("1002", "1001", "0");
        other.publish("EpointMsgServerTopic", "{\"chat\":{\"sendmessage\":{\"id\":\"" + text.msgid + "\",\"content\":\"好的，收到\",\"sender\":\"1002\",\"receiver\":\"1001\",\"sendtime\":\"" + text.sendtime + "\"}}}");
        waitShows(chat, "好的，收到");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        IMChatMsgModel minutes = FileTransferHelper.createChatMessage("1002", "1001", "0");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", minutes.msgid);
        params.put("filename", "[file]minutes.txt[/file]");
        assertEquals("0", FileTransferHelper.uploadFile(IMUrls.getBaseUrl() + "/uploadfile", params, file("m.txt", "纪要")));
        other.publish("EpointMsgServerTopic", "{\"filetrans\":{\"sendfile\":{\"id\":\"" + minutes.msgid + "\",\"filename\":\"[file]minutes.txt[/file]\",\"filesize\":\"6\",\"sender\":\"1002\",\"receiver\":\"1001\",\"sendtime\":\"" + minutes.sendtime + "\"}}}");
        waitShows(chat, "minutes.txt");
    }

    @Test
    public void chatTabMarksReadDeletesAndClears() {
        MainActivity main = loggedInAndConnected();
        XZMainTabbarFragment.tabbarFragment.setItem(MOABaseInfo.needWXX());
        waitShows(main, "会议材料");
        waitShows(main, "系统周六晚升级");
        assertEquals(2, ChatDataStore.getUnreadCount());
        IMChatFragment chats = (IMChatFragment) FrmMainTabbarFragment.tabModels[MOABaseInfo.needWXX()].fragment;
        ListView rows = (ListView) chats.getView().findViewById(R.id.im_lv);
        swipeButton(rows, 0, 0).performClick(); // mark read
        assertEquals(1, ChatDataStore.getUnreadCount());
        swipeButton(rows, 0, 1).performClick(); // delete the conversation
        assertEquals(1, rows.getAdapter().getCount());

        chats.onNBRight();
        tapMenu(1); // mark all read
        assertEquals(0, ChatDataStore.getUnreadCount());
        chats.onNBRight();
        tapMenu(0); // clear the list, after confirming
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, ChatDataStore.loadMessages().size());
    }

    /** The button index of a list row's swipe menu (the row's second child holds them). */
    static View swipeButton(ListView rows, int row, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getChildAt(index);
    }

    @Test
    public void groupsRefreshOpenAChatAndListMembers() {
        loggedInAndConnected();
        otherUserOnline();
        IMGroupsActivity groups = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
        groups.onNBRight();
        waitShows(groups, "财务交流群");
        groups.segAction(1);
        waitShows(groups, "项目讨论组");
        groups.segAction(0);
        ListView list = (ListView) groups.findViewById(R.id.im_group_lv);
        int office = 0;
        while (!"办公室群".equals(((IMGroupInfoModel) list.getAdapter().getItem(office)).groupname)) {
            office++;
        }
        list.performItemClick(null, office, office);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals("101", open.getStringExtra("fromSequenceId"));
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("周五聚餐");
        chat.findViewById(R.id.btn_send).performClick();
        waitOtherGot("周五聚餐");

        chat.onNBRight();
        tapMenu(0); // 群成员
        IMGroupsMemberActivity members = Robolectric.buildActivity(IMGroupsMemberActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        waitShows(members, "张伟(管理员)");
        assertTrue(Screens.texts(members).contains("李娜"));
    }

    @Test
    public void recordsOfAChatPageAndSearch() {
        loggedInAndConnected();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChatDataStore.countMessages("1002", "0") == 1;
            }
        });
        Intent intent = new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1002").putExtra("fromName", "李娜");
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, intent).setup().get();
        chat.onNBRight();
        tapMenu(0); // 查看记录
        final IMChatRecordActivity records = Robolectric.buildActivity(IMChatRecordActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        waitShows(records, "1/1");
        assertTrue(Screens.texts(records).toString().contains("会议材料"));
        records.search("明天");
        waitShows(records, "会议材料");
        records.search("周末");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) records.findViewById(R.id.lv)).getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void unknownChatUserIsImportedIntoTheContacts() {
        startAndLogin();
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("epointim_zhangwei").exists());
        assertTrue(UserSyncHelper.syncUserById("1003"));
        assertEquals("王强", ChatDataStore.getDisplayName("1003", "0"));
    }
}
