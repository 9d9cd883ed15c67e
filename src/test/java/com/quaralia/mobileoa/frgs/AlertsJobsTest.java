/*
 * Exercises the 提醒 tab of the main screen under Robolectric. Each test logs in through the app's
 * own LoginTask, starts the splash and main screen, taps the first tab bar entry, and polls with
 * waitFor until background loads have posted to the main looper. Results are read from the
 * fragment's fields, the tab badge text, started intents and toasts, and from
 * TestApplication.server through ContactPhotoUtils.request. The server is reset before each test.
 * After each test, slot 0 of the static tabModels is restored to the list fragment and the MQTT
 * service is stopped, because both outlive a single test.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The 提醒 tab: system alerts listed, paged, refreshed, opened and swiped away; the HTML alerts page; counts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {

    /**
     * The user guid that goes with the zhangwei login; it is used as the mail receiver and in the
     * server alert-count query.
     */
    public static final String ZHANGWEI = "5b2d0c1e-3f4a-4c21-9a01-000000000001";

    /**
     * Set by openMain. badge() and the started-intent checks read it, so openMain or openAlertsTab
     * must run before them.
     */
    MainActivity main;

    @Before
    public void seeded() {
        TestApplication.server.reset();
    }

    @After
    public void tabBack() {
        // tabModels is static and the HTML test puts FrmMessageAlertsFragment in slot 0; without
        // this line, later tests in the same JVM would open that fragment instead of the list.
        FrmMainTabbarFragment.tabModels[0].fragment = new FrmMessageAlertsListFragment();
        FrmMqttService.stop(RuntimeEnvironment.getApplication()); // started after the contact sync
    }

    @Test
    public void alertsTabPagesRefreshesLoadsMoreAndOpensTheMail() throws Exception {
        login("zhangwei", "zw123456");
        FrmMessageAlertsListFragment alerts = (FrmMessageAlertsListFragment) openAlertsTab();
        final ListView list = alerts.listView;
        // The two alerts seeded for zhangwei fill less than a page, so the next check expects no
        // load-more footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("新邮件：周例会纪要"));
        assertEquals(0, list.getFooterViewsCount());
        list.getAdapter().getView(0, null, list); // drawn again, e.g. scrolled back to
        // This is read after the extra getView call, so the stored Content is still the raw HTML
        // string and redrawing did not rewrite it.
        assertEquals("<p>李娜给您发送了邮件</p>", alerts.data.get(0).Content);
        // Clicking the first row starts the mail detail screen, passing that alert's mail guid as
        // MAILGUID.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MOAMailDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("mail-1", detail.getStringExtra("MAILGUID"));

        // Each Mail_Send_V6 call addressed to zhangwei adds one alert on the server, so after the
        // loop the server holds 2 + 10 = 12 alerts.
        for (int i = 0; i < 10; i++) {
            JsonObject mail = new JsonObject();
            mail.addProperty("ReceiverGuids", ZHANGWEI);
            mail.addProperty("Subject", "提醒" + i);
            mail.addProperty("Content", "内容" + i);
            ContactPhotoUtils.request(mail, "Mail_Send_V6");
        }
        SwipeRefreshLayout swipe = alerts.mSwipeLayout;
        // mListener is private to SwipeRefreshLayout, so it is read by reflection and onRefresh is
        // called directly; this runs the fragment's refresh without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With 12 alerts on the server the refresh shows only 10 and adds a footer, so the first
        // page holds 10 rows and more remain.
        waitFor(() -> alerts.data.size() == 10 && list.getFooterViewsCount() == 1);
        // Position 10 is past the ten data rows, which makes it the footer.
        list.performItemClick(alerts.footLoadView, 10, 10); // the load-more row opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());

        // Selecting the last position and idling brings the footer into view; the IDLE
        // scroll-state call is what makes the fragment fetch the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        alerts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> alerts.data.size() == 12 && list.getFooterViewsCount() == 0); // page 2: the 2 seeded
    }

    @Test
    public void emptyAndUnreachableServerShowStatusAndTheStatusIconRetries() throws Exception {
        login("wangqiang", "wq123456");
        // The configured address is saved so it can be restored for the retry half of the test.
        String ip = ConfigStore.getValue("MOAConfigKeys_ip");
        // Port 1 is used so the first load fails and the fragment shows its network status instead
        // of rows.
        ConfigStore.setValue("MOAConfigKeys_ip", "127.0.0.1:1");
        FrmMessageAlertsListFragment alerts = (FrmMessageAlertsListFragment) openAlertsTab();
        final View status = alerts.getStatusItem().getIvStatus();
        // The status item's parent becomes visible once the failure has been handled.
        waitFor(() -> ((View) status.getParent()).getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).toString().contains("网络"));

        // The address must be restored before the click, because the status icon click reloads
        // from it; wangqiang has no alerts, so the retry ends on the empty message.
        ConfigStore.setValue("MOAConfigKeys_ip", ip);
        status.performClick();
        waitFor(() -> Screens.texts(main).contains("暂无消息提醒"));
    }

    @Test
    public void swipedAlertIsGoneOnTheServerAndTheBadgeDrops() throws Exception {
        login("zhangwei", "zw123456");
        FrmMessageAlertsListFragment alerts = (FrmMessageAlertsListFragment) openAlertsTab();
        final ListView list = alerts.listView;
        // The test waits until two rows are laid out and the badge reads 2, so row 0 has a real
        // position to swipe.
        waitFor(() -> list.getChildCount() >= 2 && "2".equals(badge()));
        String first = alerts.data.get(0).InfoGuid;

        View row = list.getChildAt(0);
        // Every event uses row 0's vertical midpoint, so the gesture stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at x=10, moves at 60 and then near the right edge, and a release there, 50 ms
        // apart, form a horizontal swipe across the full width of the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // The row leaves the local data as soon as the touch events finish, while the badge and
        // the server count update later, which is why those two are polled.
        assertEquals(1, alerts.data.size());
        waitFor(() -> "1".equals(badge()));
        assertEquals("1", alertNumOnServer(ZHANGWEI));
        assertFalse(first.equals(alerts.data.get(0).InfoGuid));
    }

    @Test
    public void htmlAlertsPagePagesOpensAndNeverReminds() throws Exception {
        login("zhangwei", "zw123456");
        // in no tab set: it is written as the 提醒 tab (no back button, badge 0), so it is put there
        FrmMainTabbarFragment.tabModels[0].fragment = new FrmMessageAlertsFragment();
        final FrmMessageAlertsFragment alerts = (FrmMessageAlertsFragment) openAlertsTab();
        final WebView web = alerts.webView;
        // The fragment renders through loadDataWithBaseURL, so the shadow's last call carries the
        // generated HTML.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && "2".equals(badge()));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("李娜给您发送了邮件") && html.contains("data-mailid='mail-1'"));

        // The fragment registers itself as the moa JavaScript interface; calling its methods here
        // does what page script would do.
        FrmMessageAlertsFragment bridge = (FrmMessageAlertsFragment) shadowOf(web).getJavascriptInterface("moa");
        // Both alerts fit on one page, so moving forward and backward each hit an edge and only
        // show a toast.
        bridge.nextPage();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        bridge.lastPage();
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        bridge.itemClick("mail-1");
        assertEquals("mail-1", shadowOf(main).getNextStartedActivity().getStringExtra("MAILGUID"));

        // The right navigation button loads a javascript: URL that tells the page to show its warn
        // mode.
        alerts.getNbBar().nbRight.performClick();
        assertEquals("javascript:showWarn(true)", shadowOf(web).getLastLoadedUrl());
        // noReMind with an alert guid removes that alert on the server; the badge falls to 1 and
        // the reloaded HTML no longer contains the guid.
        bridge.noReMind("alert-1");
        waitFor(() -> "1".equals(badge()) && !shadowOf(web).getLastLoadDataWithBaseURL().data.contains("alert-1"));
        assertEquals("1", alertNumOnServer(ZHANGWEI));
    }

    @Test
    public void appTabResumeSetsModuleCountsAndTheAlertBadge() throws Exception {
        login("zhangwei", "zw123456");
        openMain();
        // Besides the badge, the test waits for the mail count key to be filled, which shows the
        // resume's count request has been stored.
        waitFor(() -> "2".equals(badge()) && !"".equals(ConfigStore.getValue("com.quaralia.mobileoa.actys.MOAMailListActivity")));
        // The same counts are fetched from the server to compare. Each module's new count is
        // stored under its activity class name, and SYS_ALERT_MESSAGE holds the alert count.
        JsonObject counts = ContactPhotoUtils.request(new JsonObject(), "OnlineMessage_GetNewCount_V6").getAsJsonObject("UserArea");
        assertEquals(counts.get("NewWaitHandleCount").getAsString(), ConfigStore.getValue("com.quaralia.mobileoa.actys.MOATodoListActivity"));
        assertEquals(counts.get("NewMailsCount").getAsString(), ConfigStore.getValue("com.quaralia.mobileoa.actys.MOAMailListActivity"));
        assertEquals("2", ConfigStore.getValue("SYS_ALERT_MESSAGE"));
    }

    // ---- helpers ----

    /** Logs in as the login page does: the app's login call, its answer stored by LoginInfoSaver. */
    public static void login(String loginId, String password) {
        LoginTask task = new LoginTask();
        task.username = loginId;
        task.password = password;
        // execute runs synchronously on the test thread, and its answer goes straight to
        // saveLoginInfo together with the credentials.
        LoginInfoSaver.saveLoginInfo(task.execute(), loginId, password);
    }

    /** What each start's login check (MainActivity.checkLogin) sends, the stored account, is accepted. */
    public static boolean storedAccountLogsIn() {
        JsonObject answer = (JsonObject) new LoginTask().execute();
        // Returns true only when BusinessInfo.Code is the string 1; an answer without BusinessInfo
        // throws instead of returning false.
        return "1".equals(answer.getAsJsonObject("BusinessInfo").get("Code").getAsString());
    }

    void openMain() {
        main = startApp().get();
    }

    /** The app's start: the splash, then the main screen it opens. */
    public static ActivityController<MainActivity> startApp() {
        Robolectric.buildActivity(InitActivity.class).setup();
        // Two seconds of looper time let the splash's delayed start fire; the intent it started is
        // then used to build MainActivity, so its extras reach the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    Object openAlertsTab() {
        openMain();
        ((ViewGroup) main.findViewById(R.id.llTabbar)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return FrmMainTabbarFragment.tabModels[0].fragment;
    }

    String badge() {
        View item = ((ViewGroup) main.findViewById(R.id.llTabbar)).getChildAt(0);
        android.widget.TextView badge = (android.widget.TextView) item.findViewById(R.id.tabBadge);
        // A hidden badge reads as an empty string, so checks such as "2".equals(badge()) keep
        // failing until the badge is shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static String alertNumOnServer(String userGuid) {
        JsonObject in = new JsonObject();
        in.addProperty("ReceiveGuid", userGuid);
        // Asks the server's GetAlertNum for this receiver and returns SystemMessageNum as a
        // string.
        return ContactPhotoUtils.request(in, "GetAlertNum").getAsJsonObject("UserArea")
                .getAsJsonObject("SysAlertNum").get("SystemMessageNum").getAsString();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each idling the main looper and then sleeping 50 ms, give about 10 s.
        // Background threads run during the sleeps and their posted results run at the next idle.
        // The condition is checked after idling, so a callback that is already queued passes on
        // the first round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
