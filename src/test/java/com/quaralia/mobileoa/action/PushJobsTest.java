/*
 * Drives the push path end to end. startAndConnect opens the main screen and waits until
 * FrmMqttService broadcasts its connected state, publish sends a payload to the local broker, and
 * notifications and shown read back what the notification manager posted.
 * MessagePushHelper.showPushNotification is also called directly with XML built by push, so the
 * title, tap target and defaults can be checked without the broker. The push settings live in
 * ConfigStore and persist from one call to the next, so later calls in a test see every switch set
 * before them. Each test starts logged in against a reset server, and the static MQTT, IM and tab
 * state is put back in stopPush.
 */
package com.quaralia.mobileoa.action;

import static com.quaralia.mobileoa.frgs.AlertsJobsTest.ZHANGWEI;
import static com.quaralia.mobileoa.frgs.AlertsJobsTest.login;
import static com.quaralia.mobileoa.frgs.AlertsJobsTest.startApp;
import static com.quaralia.mobileoa.frgs.AlertsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.db.IMDatabaseHelper;
import com.quaralia.mobileim.manager.ImManager;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.SettingsJobsTest;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.service.PushIntentService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Push: MQTT and push-SDK messages to status-bar notifications, the push settings, FrmMqttService start and stop. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Only messages on this topic become notifications; the same payload on an im/ topic posts
     * nothing.
     */
    static final String TOPIC = "EpointAllClientTopic";

    Application app;
    TabModel[] tabs;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        FrmMqttService.stop(app); // a connection an earlier test left
        // Keeps the static tab model array so stopPush can restore it after a test that starts the
        // app.
        tabs = FrmMainTabbarFragment.tabModels;
        TestApplication.server.reset();
        login("zhangwei", "zw123456");
    }

    @After
    public void stopPush() {
        FrmMqttService.stop(app);
        // Drops the IM listener and database helper so the next test starts without them.
        ImManager.getInstance().setEventListener(null);
        IMDatabaseHelper.release();
        FrmMainTabbarFragment.tabModels = tabs;
    }

    @Test
    public void messagePublishedToTheBrokerShowsAsANotification() throws Exception {
        startAndConnect();
        // Type "2" is a new mail: its title is 新邮件, and tapping it opens the mail detail with the
        // MessageGuid as MAILGUID.
        publish(TOPIC, push(ZHANGWEI, "2", "李娜给您发送了邮件", "mail-1"));
        // Delivery goes through the broker on another thread, so the test polls rather than
        // checking at once.
        waitFor(() -> notifications().size() == 1);
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("新邮件", shadowOf(n).getContentTitle());
        assertEquals("李娜给您发送了邮件", shadowOf(n).getContentText());
        // The saved intent is the one the notification's PendingIntent wraps, that is, what a tap
        // would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MOAMailDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("mail-1", tap.getStringExtra("MAILGUID"));
    }

    @Test
    public void mqttServiceStartsWithTheAppAndStopsWhenTheUserIsLoggedOutElsewhere() throws Exception {
        ActivityController<MainActivity> main = startAndConnect();
        // The service builds its broker URI from the configured address, here the local test
        // broker's port.
        assertEquals("tcp://127.0.0.1:" + TestApplication.brokerPort, FrmMqttService.getServerUri());
        // An otherlogin entry on the user's im topic makes the app start an activity. Handing that
        // intent to the running MainActivity below leaves the service disconnected, its client
        // cleared and MOA_KEY_ISLogin set to "0".
        publish("im/1001", "{\"users\":{\"otherlogin\":{\"userid\":\"1001\"}}}");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertFalse(FrmMqttService.isConnected());
        assertNull(FrmMqttService.getClient());
        assertEquals("0", ConfigStore.getValue("MOA_KEY_ISLogin"));
    }

    @Test
    public void pushSettingsScreenSavesEachSwitch() {
        // The first row of the settings list opens the push settings screen.
        MOASettingActivity settings = SettingsJobsTest.settings();
        ListView items = (ListView) settings.findViewById(R.id.lv);
        items.performItemClick(items.getChildAt(0), 0, 0);
        MOASettingMessagePushActivity push = Robolectric.buildActivity(MOASettingMessagePushActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Switch sound = (Switch) push.findViewById(R.id.switchSound);
        assertTrue(sound.isChecked());
        // The rl_wxx row is expected hidden on this screen.
        assertEquals(View.GONE, push.findViewById(R.id.rl_wxx).getVisibility());

        // Turning a switch off stores "1" under its key. Once notify is off its sub-settings are
        // hidden, and loadPushSettings reports notify disabled while vibration, left untouched,
        // stays enabled.
        sound.performClick();
        ((Switch) push.findViewById(R.id.switchNotify)).performClick();
        assertEquals("1", ConfigStore.getValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND"));
        assertEquals("1", ConfigStore.getValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY"));
        assertEquals(View.GONE, push.findViewById(R.id.subSetItem).getVisibility());
        assertFalse(MessagePushHelper.loadPushSettings().isNotifyEnable());
        assertTrue(MessagePushHelper.loadPushSettings().isVibaEnable());
    }

    @Test
    public void notificationObeysThePushSettings() {
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "2", "a", "mail-1"));
        // The settings add up. With everything on, defaults is DEFAULT_ALL; with sound off it is
        // DEFAULT_VIBRATE; with vibration off as well it is 0; and with notify off nothing is
        // posted, so shown returns null.
        assertEquals(Notification.DEFAULT_ALL, shown("a").defaults);

        MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", false);
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "2", "b", "mail-1"));
        assertEquals(Notification.DEFAULT_VIBRATE, shown("b").defaults);

        MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_VIBA", false);
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "2", "c", "mail-1"));
        assertEquals(0, shown("c").defaults);

        MessagePushHelper.savePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", false);
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "2", "d", "mail-1"));
        assertNull(shown("d"));
    }

    @Test
    public void todoOpensTheMainScreenMailAndFeedbackOpenTheMailOthersShowNothing() {
        // Type "1" is a to-do, titled 待办事宜, whose tap opens MainActivity; no MessageGuid is needed
        // for it.
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "1", "新待办", ""));
        assertEquals("待办事宜", shadowOf(shown("新待办")).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(shown("新待办").contentIntent).getSavedIntent().getComponent().getClassName());

        // Type "3" is mail feedback. The CDATA wrapper around the MessageGuid is stripped, so the
        // tap carries mail-2.
        MessagePushHelper.showPushNotification(TOPIC, push(ZHANGWEI, "3", "反馈", "<![CDATA[mail-2]]>"));
        assertEquals("邮件反馈", shadowOf(shown("反馈")).getContentTitle());
        Intent tap = shadowOf(shown("反馈").contentIntent).getSavedIntent();
        assertEquals(MOAMailDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("mail-2", tap.getStringExtra("MAILGUID"));

        // A message for another user and one on a non-push topic post nothing, so only the two
        // notifications from above remain.
        MessagePushHelper.showPushNotification(TOPIC, push("someone-else", "2", "x", "mail-1"));
        MessagePushHelper.showPushNotification("im/1001", push(ZHANGWEI, "2", "x", "mail-1"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void pushSdkMessageStartsTheMainScreenOnlyWhenItIsNotRunning() throws Exception {
        // With no running tasks reported, the service starts MainActivity itself. It needs
        // FLAG_ACTIVITY_NEW_TASK because it starts the activity from a non-activity context.
        deliverToPushIntentService();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Reports a running task whose base activity is MainActivity. The service then only stops
        // itself, so the test waits for that before checking that nothing was started.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        PushIntentService service = deliverToPushIntentService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The app's start in the default chat mode (0): the main screen's directory sync ends by starting FrmMqttService. */
    ActivityController<MainActivity> startAndConnect() throws Exception {
        MainTabsJobsTest.resetDatabase(); // no users yet: the main screen syncs the directory
        ActivityController<MainActivity> main = startApp();
        // The MQTTSTATE "02" broadcast is taken as the sign that the service has connected.
        // Publishing before it could be missed, because publish does not retain messages.
        waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("02".equals(i.getStringExtra("MQTTSTATE"))) return true;
            }
            return false;
        });
        return main;
    }

    /** The push SDK's pass-through message handed to the app's PushIntentService. */
    PushIntentService deliverToPushIntentService() {
        // The message fields and payload are fixed values; the service's reaction to a delivery is
        // checked, not its content.
        Intent in = new Intent(app, PushIntentService.class).putExtra(GTIntentService.EXTRA_MESSAGE,
                new GTTransmitMessage("appid", "task-1", "msg-1", "payload".getBytes(StandardCharsets.UTF_8), app.getPackageName(), "cid"));
        // Creating the service and then sending it a start command mimics the system starting it.
        // The instance is returned so a caller can see whether it stopped itself.
        return Robolectric.buildService(PushIntentService.class, in).create().startCommand(0, 1).get();
    }

    /**
     * The values are inserted as given with no escaping, so a CDATA wrapper reaches the parser
     * unchanged.
     */
    static String push(String userGuid, String type, String content, String messageGuid) {
        return "<Message><UserGuid>" + userGuid + "</UserGuid><Type>" + type + "</Type><Content>" + content
                + "</Content><MessageGuid>" + messageGuid + "</MessageGuid></Message>";
    }

    static void publish(String topic, String payload) throws Exception {
        // Each publisher gets a fresh client id from nanoTime, since an MQTT broker drops an
        // existing connection that reuses an id. The payload is sent at QoS 1 and not retained,
        // then the client disconnects.
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + TestApplication.brokerPort, "test-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Matches on content text. String.valueOf turns a missing text into "null" rather than
     * failing, and null is returned when nothing matches.
     */
    Notification shown(String text) {
        for (Notification n : notifications().getAllNotifications()) {
            if (text.equals(String.valueOf(shadowOf(n).getContentText()))) return n;
        }
        return null;
    }
}
