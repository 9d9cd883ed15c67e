/*
 * Runs the app in chat mode 1 through ChatApp and drives the app's own chat end to end. That
 * covers the login as zhangwei (chat user 1001), the MQTT connection to the test broker, and the
 * chat server's HTTP actions for uploads, groups and users. A second MqttConnection acts as user
 * 1003: it subscribes to his topic and collects each payload in otherGot, so tests publish as him
 * and wait for what he receives. Every asynchronous step is awaited with waitFor, and tearDown
 * closes that connection, stops the MQTT service, releases the IM database, resets the server and
 * restores the tab list.
 */
package com.quaralia.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.actys.IMChatRecordActivity;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.actys.IMGroupsMemberActivity;
import com.quaralia.mobileim.adapter.ChatSearchAdapter;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.db.IMDatabaseHelper;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.sync.UserSyncHelper;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.MqttConnection;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.LoginActivity;
import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Chat mode 1: the app's own chat over the MQTT broker and the chat server's HTTP actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatApp.class)
public class ChatJobsTest {

    /** Mode 1 adds the chat tab to the static tab list; later tests get the plain list back. */
    static final TabModel[] PLAIN_TABS = FrmMainTabbarFragment.tabModels;
    /**
     * Wrapped by Collections.synchronizedList, so adds from the listener and reads by waitOtherGot
     * go through one lock.
     */
    final List<String> otherGot = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until otherUserOnline runs; tearDown closes it only when it is set.
     */
    MqttConnection other;

    @Before
    public void freshDatabase() throws Exception {
        MainTabsJobsTest.resetDatabase(); // a first login: contacts and chat groups are synced
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.close();
        }
        // Stops the service and releases the database helper so the next test's login starts
        // without this test's connection or open database.
        FrmMqttService.stop(RuntimeEnvironment.getApplication());
        IMDatabaseHelper.release();
        TestApplication.server.reset();
        FrmMainTabbarFragment.tabModels = PLAIN_TABS;
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // Polls until the condition holds. idleFor advances the main looper's clock by 50 ms
            // so delayed posts run, and the real 50 ms sleep gives other work time.
            while (!condition.call()) {
                // The timeout is an AssertionError, which is not an Exception, so it escapes the
                // catch below unwrapped. Only exceptions thrown by the condition itself are
                // wrapped in RuntimeException.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Splash, main screen, then the password login (zhangwei, chat user 1001); returns the new main screen. */
    public static MainActivity startAndLogin() {
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Two seconds of looper time let the splash start its next screen. That started intent is
        // then built as the first MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(first).contains("消息"));
        final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_name)).setText("zhangwei");
        ((EditText) login.get().findViewById(R.id.login_pas)).setText("zw123456");
        login.get().findViewById(R.id.normal_login).performClick();
        // The login answer arrives asynchronously, so the test polls until LoginActivity finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.get().isFinishing();
            }
        });
        // the login closes the old main screen and opens a new one
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
    }

    static MainActivity loggedInAndConnected() {
        MainActivity main = startAndLogin();
        // 1001 is the chat user id that the login stored for zhangwei.
        assertEquals("1001", ConfigStore.getValue("MOAConfigKeys_SequenceId"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both sides must agree: the app's service reports connected and the server sees
                // 1001 online. Only then do tests send to 1001 or expect messages for it.
                return FrmMqttService.isConnected() && TestApplication.server.online("1001");
            }
        });
        return main;
    }

    /** Taps item index of the last popup menu opened (IconPopupWindow). */
    static void tapMenu(int index) {
        // Searches the popup's content for its first GridView. performItemClick, with a null view
        // and the index as both position and id, runs the grid's item listener, and idle then runs
        // what that listener posts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = find(popup.getContentView(), GridView.class);
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself if it matches, otherwise the first match among its children
        // in order, or null. A view that is not a ViewGroup ends the loop because instanceof is
        // checked on each turn.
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

    /** The other user (王强, chat user 1003) on a phone of his own: a second connection to the broker. */
    void otherUserOnline() {
        // A one-element array lets the anonymous listener set a flag that this method reads.
        final boolean[] ready = new boolean[1];
        try {
            // Client id wq-phone is subscribed to the topic getTopic gives for 1003, so it
            // receives whatever the app publishes there.
            other = new MqttConnection(FrmMqttService.getServerUri(), "wq-phone", new String[]{FrmMqttService.getTopic("1003")}, new MqttConnection.Listener() {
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
        // Waits for onConnected so the subscription exists before the test sends. MQTT does not
        // deliver a non-retained message to a subscriber that joins later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ready[0];
            }
        });
    }

    void waitOtherGot(final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches against the joined text of all payloads so far, so part may be any
                // substring of any message.
                return otherGot.toString().contains(part);
            }
        });
    }

    public static void waitShows(final Activity activity, final String text) {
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
        // Writes UTF-8 text into the IM file folder. FileOutputStream overwrites any file that
        // already has this name.
        File f = new File(FileTransferHelper.getFolderPath(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void textAndFileGoBothWaysThroughTheBroker() throws Exception {
        loggedInAndConnected();
        otherUserOnline();
        // As 1003, publishes a users/login notice with devicetype 2 to the server topic. The chat
        // title is then awaited with his 手机在线 mark.
        other.publish("EpointMsgServerTopic", "{\"users\":{\"login\":{\"userid\":\"1003\",\"devicetype\":\"2\"}}}");
        Intent open = new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1003").putExtra("fromName", "王强");
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, open).setup().get();
        waitShows(chat, "王强(手机在线)");

        // text and file from here reach 王强
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("下午三点开会");
        chat.findViewById(R.id.btn_send).performClick();
        waitOtherGot("下午三点开会");
        File agenda = file("agenda.txt", "议程");
        chat.findViewById(R.id.btn_file).performClick();
        // The file button starts a chooser for a result. Answering it with RESULT_OK and a path
        // extra gives the chat agenda.txt as the picked file.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("path", agenda.getAbsolutePath()));
        waitOtherGot("agenda.txt");

        // and his reach this chat screen: the first stamped in the same second as the file shown last
        IMChatMsgModel text = FileTransferHelper.createChatMessage("1003", "1001", "0");
        text.sendtime = ChatDataStore.loadMessages("1003", "0", 1).get(0).sendtime;
        other.publish("EpointMsgServerTopic", "{\"chat\":{\"sendmessage\":{\"id\":\"" + text.msgid + "\",\"content\":\"好的，收到\",\"sender\":\"1003\",\"receiver\":\"1001\",\"sendtime\":\"" + text.sendtime + "\"}}}");
        waitShows(chat, "好的，收到");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        IMChatMsgModel minutes = FileTransferHelper.createChatMessage("1003", "1001", "0");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", minutes.msgid);
        params.put("filename", "[file]minutes.txt[/file]");
        // The file is uploaded under the message id of minutes before the filetrans notice goes
        // out, and "0" is the upload's success answer. The app then writes the file to
        // minutes.txt, as awaited below.
        assertEquals("0", FileTransferHelper.uploadFile(IMUrls.getBaseUrl() + "/uploadfile", params, file("m.txt", "纪要")));
        other.publish("EpointMsgServerTopic", "{\"filetrans\":{\"sendfile\":{\"id\":\"" + minutes.msgid + "\",\"filename\":\"[file]minutes.txt[/file]\",\"filesize\":\"6\",\"sender\":\"1003\",\"receiver\":\"1001\",\"sendtime\":\"" + minutes.sendtime + "\"}}}");
        waitShows(chat, "minutes.txt");

        // once downloaded, his file opens from its row through the app's content address
        final File received = new File(FileTransferHelper.getFolderPath(), "minutes.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received.length() > 0;
            }
        });
        ListView rows = (ListView) chat.findViewById(R.id.lv);
        int last = rows.getAdapter().getCount() - 1;
        shadowOf(chat).clearNextStartedActivities(); // the file chooser's
        // The last adapter position is turned into a child index by subtracting the first visible
        // position, because getChildAt counts only the rows on screen.
        rows.getChildAt(last - rows.getFirstVisiblePosition()).findViewById(R.id.tv_content).performClick();
        Uri shown = shadowOf(chat).getNextStartedActivity().getData();
        assertEquals("com.quaralia.xzrd.fileprovider", shown.getAuthority());
        assertTrue(shown.getPath().endsWith("/im/minutes.txt"));
    }

    @Test
    public void chatTabMarksReadDeletesAndClears() {
        MainActivity main = loggedInAndConnected();
        // Switches the main screen to the chat tab, whose index needWXX returns.
        XZMainTabbarFragment.tabbarFragment.setItem(MOABaseInfo.needWXX());
        waitShows(main, "会议材料");
        waitShows(main, "系统周六晚升级");
        assertEquals(2, ChatDataStore.getUnreadCount());
        IMChatFragment chats = (IMChatFragment) FrmMainTabbarFragment.tabModels[MOABaseInfo.needWXX()].fragment;
        ListView rows = (ListView) chats.getView().findViewById(R.id.im_lv);
        // The order of the two conversations is not fixed, so the row whose sender is 1002 is
        // found through the adapter.
        int lina = "1002".equals(((IMChatMsgModel) rows.getAdapter().getItem(0)).sender_userid) ? 0 : 1;
        rows.performItemClick(null, lina, lina); // opens the chat with 李娜
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IMChattingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("fromSequenceId"));
        assertEquals("0", open.getStringExtra("type"));
        // Unread count goes from 2 to 1 after button 0 of row 0; button 1 then deletes that row,
        // which leaves one row.
        swipeButton(rows, 0, 0).performClick(); // mark read
        assertEquals(1, ChatDataStore.getUnreadCount());
        swipeButton(rows, 0, 1).performClick(); // delete the conversation
        assertEquals(1, rows.getAdapter().getCount());

        // onNBRight opens the fragment's popup menu, which tapMenu then uses.
        chats.onNBRight();
        tapMenu(1); // mark all read
        assertEquals(0, ChatDataStore.getUnreadCount());
        chats.onNBRight();
        tapMenu(0); // clear the list, after confirming
        // The clear asks for confirmation. Its positive button empties both the visible list and
        // the stored last messages.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, ChatDataStore.loadLastMessages().size());
    }

    /** The button index of a list row's swipe menu (the row's second child holds them). */
    static View swipeButton(ListView rows, int row, int index) {
        // Idles first so the list has laid out its rows. row counts from the first visible child,
        // and child 1 of a row holds its buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getChildAt(index);
    }

    @Test
    public void groupsRefreshOpenAChatAndListMembers() {
        loggedInAndConnected();
        otherUserOnline();
        IMGroupsActivity groups = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
        // onNBRight refreshes the groups from the server. segAction switches between the two group
        // lists, and list 1 shows 项目讨论组.
        groups.onNBRight();
        waitShows(groups, "财务交流群");
        groups.segAction(1);
        waitShows(groups, "项目讨论组");
        groups.segAction(0);
        ListView list = (ListView) groups.findViewById(R.id.im_group_lv);
        int finance = 0;
        // Finds the row of 财务交流群 by name, because the test makes no assumption about list order.
        while (!"财务交流群".equals(((IMGroupInfoModel) list.getAdapter().getItem(finance)).groupname)) {
            finance++;
        }
        list.performItemClick(null, finance, finance);
        Intent open = shadowOf(groups).getNextStartedActivity();
        // 102 is the group id that the chat is opened with.
        assertEquals("102", open.getStringExtra("fromSequenceId"));
        // the group's chat comes to the open chat with 王强, whose menu was opened (singleTop)
        ActivityController<IMChattingActivity> single = Robolectric.buildActivity(IMChattingActivity.class,
                new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1003").putExtra("fromName", "王强")).setup();
        single.get().onNBRight();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // newIntent hands the group's intent to the chat screen already open with 王强, after its
        // menu has been dismissed, instead of building a new screen.
        IMChattingActivity chat = single.newIntent(open).get();
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("周五聚餐");
        chat.findViewById(R.id.btn_send).performClick();
        waitOtherGot("周五聚餐");

        chat.onNBRight();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(3, find(menu.getContentView(), GridView.class).getAdapter().getCount()); // the group's menu
        tapMenu(0); // 群成员
        // The member screen is built from the intent the chat started.
        IMGroupsMemberActivity members = Robolectric.buildActivity(IMGroupsMemberActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        waitShows(members, "王强(管理员)");
        assertTrue(Screens.texts(members).contains("张伟"));
    }

    @Test
    public void groupsStayWhenTheirRefreshCannotReachTheServer() {
        loggedInAndConnected();
        waitFor(new Callable<Boolean>() { // the groups the login syncs
            public Boolean call() {
                return ChatDataStore.isGroupValid("102", "1") && ChatDataStore.isGroupValid("201", "2");
            }
        });
        ConfigStore.setValue("MOAConfigKeys_ip", "127.0.0.1:1"); // nothing answers there
        IMGroupsActivity groups = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
        groups.onNBRight();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The failed refresh must show the server error and, as checked next, leave the
                // groups 102 and 201 that were synced before still valid.
                return ShadowToast.showedToast("即时通讯服务器异常!");
            }
        });
        assertTrue(ChatDataStore.isGroupValid("102", "1") && ChatDataStore.isGroupValid("201", "2"));
    }

    @Test
    public void recordsOfAChatPageAndSearch() {
        loggedInAndConnected();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until exactly one stored message with 1002 exists before its records are
                // opened.
                return ChatDataStore.countMessages("1002", "0") == 1;
            }
        });
        Intent intent = new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1002").putExtra("fromName", "李娜");
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, intent).setup().get();
        chat.onNBRight();
        tapMenu(0); // 查看记录
        final IMChatRecordActivity records = Robolectric.buildActivity(IMChatRecordActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The page indicator reads 1/1, a single page of records.
        waitShows(records, "1/1");
        assertTrue(Screens.texts(records).toString().contains("会议材料"));
        records.search("明天");
        // the first page already shows the hit: wait for the search list itself
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) records.findViewById(R.id.lv)).getAdapter() instanceof ChatSearchAdapter;
            }
        });
        assertEquals(1, ((ListView) records.findViewById(R.id.lv)).getAdapter().getCount());
        assertTrue(Screens.texts(records).toString().contains("会议材料"));
        records.search("周末");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) records.findViewById(R.id.lv)).getAdapter().getCount() == 0;
            }
        });

        // 30 more make two pages: a page past the last (or too long a number) is refused, and ◀ then goes to the first
        for (int i = 0; i < 30; i++) {
            IMChatMsgModel m = FileTransferHelper.createChatMessage("1002", "1001", "0");
            m.content = "第" + i + "条";
            // Stored directly with 1001 as the owner, so a newly built record screen reads all 31
            // messages.
            ChatDataStore.saveMessage(m, "1001");
        }
        IMChatRecordActivity paged = Robolectric.buildActivity(IMChatRecordActivity.class, records.getIntent()).setup().get();
        // The 31 messages now span two pages, and the new screen starts on the last one.
        waitShows(paged, "2/2");
        ((EditText) paged.findViewById(R.id.et_pagenum)).setText("8");
        paged.findViewById(R.id.btn_gotopage).performClick();
        ((EditText) paged.findViewById(R.id.et_pagenum)).setText("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be read as an
        // int page number; the screen must refuse it and stay on page 2.
        paged.findViewById(R.id.btn_gotopage).performClick();
        paged.findViewById(R.id.ib_leftArrows).performClick();
        waitShows(paged, "1/2");
    }

    @Test
    public void unknownChatUserIsImportedIntoTheContacts() {
        startAndLogin();
        // The IM database file is named after the login id.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("epointim_zhangwei").exists());
        // syncUserById asks the server for 1003 and stores him, after which his name reads back
        // from ChatDataStore.
        assertTrue(UserSyncHelper.syncUserById("1003"));
        assertEquals("王强", ChatDataStore.getDisplayName("1003", "0"));
    }

    @Test
    public void blankTextRefusedAndTextWrittenOfflineGoesOutOnReconnect() {
        loggedInAndConnected();
        otherUserOnline();
        FrmMqttService.stop(RuntimeEnvironment.getApplication()); // the connection drops
        Intent intent = new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1003").putExtra("fromName", "王强");
        IMChattingActivity chat = Robolectric.buildActivity(IMChattingActivity.class, intent).setup().get();
        chat.findViewById(R.id.btn_send).performClick();
        // Empty input is refused with a toast before anything is stored.
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("在吗");
        chat.findViewById(R.id.btn_send).performClick();
        // With the service stopped, the text is kept as an unsent message of 1001 instead of being
        // published.
        assertEquals(1, ChatDataStore.getUnsentMessages("1001").size());

        FrmMqttService.start(RuntimeEnvironment.getApplication());
        // Restarting the service sends the queued text. The queue is then empty once 王强 has it.
        waitOtherGot("在吗");
        assertEquals(0, ChatDataStore.getUnsentMessages("1001").size());
    }

    static IMChattingActivity chatWithWangQiang() {
        Intent intent = new Intent().putExtra("type", "0").putExtra("fromSequenceId", "1003").putExtra("fromName", "王强");
        return Robolectric.buildActivity(IMChattingActivity.class, intent).setup().get();
    }

    @Test
    public void textIsStampedWithTheServersTimeOnAPhoneInAnotherZone() throws Exception {
        // The JVM default zone becomes UTC, eight hours from the server's GMT+8 stamps.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the phone's zone; the server's is GMT+8
        loggedInAndConnected();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A ServerDate value must be stored before sending, since the stamp is compared
                // with server time.
                return ConfigStore.getValue("ServerDate").length() > 0;
            }
        });
        IMChattingActivity chat = chatWithWangQiang();
        ((EditText) chat.findViewById(R.id.imet_sendmessage)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        SimpleDateFormat serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long stamped = serverTime.parse(ChatDataStore.loadMessages("1003", "0", 1).get(0).sendtime).getTime();
        // Read as GMT+8, sendtime must lie within a minute of now. A stamp written in the phone's
        // UTC local time would be 8 hours, or 28 800 000 ms, off.
        assertTrue(Math.abs(stamped - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void photoFromTheAlbumOrTheCameraIsUploadedAndReachesTheOtherUser() throws Exception {
        loggedInAndConnected();
        otherUserOnline();
        IMChattingActivity chat = chatWithWangQiang();
        chat.findViewById(R.id.btn_image).performClick();
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result carries a file Uri of photo.jpg in the IM folder.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("photo.jpg", "jpg"))));
        // the server asks for the upload first; the picture's name goes out once it is uploaded
        waitOtherGot("uploadsuperobject");
        assertTrue(otherGot.toString().contains("[img]photo-"));

        // Cleared so that only the camera photo's messages count from here on.
        otherGot.clear();
        chat.findViewById(R.id.btn_takephoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the shot where the app's FileProvider address points (external-files-path "files")
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quaralia.xzrd.fileprovider", shot.getAuthority());
        // The Uri path begins with /files/. The rest is the file name under the external files
        // directory, where the test writes the shot itself.
        FileOutputStream out = new FileOutputStream(new File(chat.getExternalFilesDir(null), shot.getPath().substring("/files/".length())));
        out.write("jpg".getBytes("UTF-8"));
        out.close();
        // A camera result carries no data, so the app must use the file it named in EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitOtherGot("uploadsuperobject");
        assertTrue(otherGot.toString().contains("[img]"));
    }

    @Test
    public void voiceHeldDownIsRecordedAndReachesTheOtherUser() throws Exception {
        loggedInAndConnected();
        otherUserOnline();
        IMChattingActivity chat = chatWithWangQiang();
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.performLongClick();
        // mRecorder is read by reflection to confirm that the long click really started recording.
        Field recorder = IMChattingActivity.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) recorder.get(chat));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        // A few bytes with an AMR header are written to the recorder's output path, so the upload
        // has a file.
        FileOutputStream voice = new FileOutputStream(mic.getOutputPath()); // what the device records
        voice.write("#!AMR\n".getBytes("UTF-8"));
        voice.close();
        Thread.sleep(1100); // shorter than a second is refused
        // Releasing the button ends the recording. The voice message goes out as a filetrans
        // message ending in .amr[/voice].
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitOtherGot(".amr[/voice]");
        assertTrue(otherGot.toString().contains("filetrans"));
    }

    @Test
    public void rowResendsAFailedPhotoAndDeletesIt() throws Exception {
        loggedInAndConnected();
        otherUserOnline();
        IMChattingActivity chat = chatWithWangQiang();
        File photo = file("pic.jpg", "jpg");
        chat.findViewById(R.id.btn_image).performClick();
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(photo.delete()); // gone before the server asks for it: the upload fails
        final ListView rows = (ListView) chat.findViewById(R.id.lv);
        // The final adapter position is the new photo's row.
        final int last = rows.getAdapter().getCount() - 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = rows.getChildAt(last - rows.getFirstVisiblePosition());
                // The row's state view shows "!" once the upload has failed.
                return row != null && "!".equals(((TextView) row.findViewById(R.id.tv_state)).getText().toString());
            }
        });
        // Recreating pic.jpg lets the resend started from the "!" succeed.
        file("pic.jpg", "jpg");
        rows.getChildAt(last - rows.getFirstVisiblePosition()).findViewById(R.id.tv_state).performClick(); // resend
        waitOtherGot("uploadsuperobject");
        assertTrue(otherGot.toString().contains("pic-"));

        int stored = ChatDataStore.countMessages("1003", "0");
        // A long click on the image offers a list whose item 0 deletes. Afterwards the list and
        // the store each hold one message fewer.
        rows.getChildAt(last - rows.getFirstVisiblePosition()).findViewById(R.id.iv_image).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, rows.getAdapter().getCount());
        assertEquals(stored - 1, ChatDataStore.countMessages("1003", "0"));
    }

    @Test
    public void emojiPickedFromThePanelIsTypedAndSent() {
        loggedInAndConnected();
        otherUserOnline();
        IMChattingActivity chat = chatWithWangQiang();
        chat.findViewById(R.id.iv_emoticons).performClick();
        final View faces = chat.findViewById(R.id.ll_face_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The face panel appears asynchronously, so isShown is polled.
                return faces.isShown();
            }
        });
        GridView emotes = (GridView) chat.findViewById(R.id.vPager);
        // Item 0 of the emoji grid is its text, which the click types into the input as it is.
        String smile = (String) emotes.getAdapter().getItem(0);
        emotes.performItemClick(null, 0, 0);
        assertEquals(smile, ((EditText) chat.findViewById(R.id.imet_sendmessage)).getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        waitOtherGot(smile);
    }

    @Test
    public void groupDissolvedAndRemovedNoticesShowOnTheMainScreen() {
        loggedInAndConnected();
        waitFor(new Callable<Boolean>() { // the groups the login syncs
            public Boolean call() {
                return ChatDataStore.isGroupValid("102", "1") && ChatDataStore.isGroupValid("201", "2");
            }
        });
        // dissolveGroup on the server must succeed. Its notice must then reach the app, which
        // shows the toast and marks 102 invalid.
        assertTrue(TestApplication.server.dissolveGroup("102"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("群组财务交流群已被解散"); // a later toast may follow
            }
        });
        assertTrue(!ChatDataStore.isGroupValid("102", "1"));
        // Removing 1001 from group 201 on the server leads to the second notice.
        assertTrue(TestApplication.server.removeGroupMember("201", "1001"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("您已被移出群组项目讨论组"); // a later toast may follow
            }
        });
    }
}
