/*
 * Covers the 应用 grid, the 通讯录 tab, the side drawer and the directory sync, and supplies static
 * helpers other tests reuse: login, mainScreen, waitFor, tap, clickRow, viewWithText and
 * resetDatabase. Before each test the static AppDbHelper singleton is cleared by reflection, so
 * the new Application opens its own database; after each test the server is reset. Most tests
 * start from mainScreen, which logs in, builds MainActivity and waits for the sync progress layout
 * to disappear. They then find views by their text, click them, read the started intents from the
 * shadow activity, and count table rows with raw SQL.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.utils.PinyinUtil;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.utils.PinyinComparator;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.action.UserGuideHelper;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.SettingsJobsTest;
import com.quaralia.mobileoa.actys.MOAWebInfoListActivity;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The 应用 and 通讯录 tabs, the side menu and the directory sync, from the main screen the app opens
 * after its start (xzrd MainActivity; MOAMainActivity for the drawer). Logged-in state: the app's
 * own LoginTask runs against the server stand-in and LoginInfoSaver stores its answer, as
 * LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {

    /**
     * The zhangwei user guid, expected inside generated page URLs.
     */
    static final String ZHANGWEI = "5b2d0c1e-3f4a-4c21-9a01-000000000001";

    @Before
    public void freshDatabase() throws Exception {
        resetDatabase();
    }

    public static void resetDatabase() throws Exception {
        // the database helper is static: each test's Application gets its own database
        Field f = Class.forName("com.quaralia.frame.core.data.AppDbHelper").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void resetServer() {
        TestApplication.server.reset();
    }

    public static void login(String loginId, String password) {
        LoginTask task = new LoginTask();
        task.username = loginId;
        task.password = password;
        LoginInfoSaver.saveLoginInfo(task.execute(), loginId, password);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike AlertsJobsTest.waitFor, the deadline is 10 s of wall-clock time. Each round
        // advances the main looper clock by 100 ms, so delayed posts such as the sync ring's 30 ms
        // ticks fire. The condition is checked before any idling, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // When time runs out the assertion fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Logged in as zhangwei, the main screen open and its directory synced. */
    public static MainActivity mainScreen() throws Exception {
        login("zhangwei", "zw123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The progress layout goes to GONE when the sync has finished, so callers get a
                // screen whose directory tables are filled.
                return main.findViewById(R.id.circleProgressbarLayout).getVisibility() == View.GONE;
            }
        });
        return main;
    }

    static int count(String sql) {
        // Only the first column of the first row is read, which suits count(*) queries since they
        // always return one row; the cursor is closed before returning.
        Cursor c = AppDbHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    public static View viewWithText(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the argument,
        // or null if none does; partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull(text, v);
        // Climbs the parents so a label inside a row or tab is clicked through its clickable
        // container.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter instead of read from on-screen children, so
            // rows that are not laid out can still be found; the first matching row is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (viewWithText(row, text) != null) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static void clickPopup(int index) {
        // Takes the most recently shown popup window and clicks the given grid position with a
        // null view.
        GridView grid = (GridView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gvIcon);
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void directorySyncRunsTheRingToSuccessAndStoresInitials() throws Exception {
        MainActivity main = mainScreen();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        // The server starts with four users. The next line checks that 张伟 was stored with the
        // initials zw, and a non-empty Key_Syn_Time records that the sync finished.
        assertEquals(4, count("select count(*) from MOA_User"));
        assertEquals(1, count("select count(*) from MOA_User where DisplayName='张伟' and NamePYShou='zw'"));
        assertFalse(ConfigStore.getValue("Key_Syn_Time").isEmpty());
    }

    /** The sync ring's loop (its handler ticking every 30 ms) ends when the screen that shows it closes mid-sync. */
    static void ringStopsWithTheScreen(Class<? extends Activity> screen) throws Exception {
        login("zhangwei", "zw123456");
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        // Requires the screen class to declare a field named handler; a pending message with what
        // 0 after setup shows the ring loop is running.
        Field f = screen.getDeclaredField("handler");
        f.setAccessible(true);
        android.os.Handler ring = (android.os.Handler) f.get(c.get());
        assertTrue(ring.hasMessages(0));
        // Closing mid-sync must remove the pending tick; otherwise the loop would keep posting
        // after destroy.
        c.pause().stop().destroy();
        assertFalse(ring.hasMessages(0));
    }

    @Test
    public void syncRingStopsWhenTheMainScreenCloses() throws Exception {
        ringStopsWithTheScreen(MainActivity.class);
    }

    @Test
    public void syncRingStopsWhenTheDrawerScreenCloses() throws Exception {
        ringStopsWithTheScreen(MOAMainActivity.class);
    }

    @Test
    public void appGridShowsTheServersModules() throws Exception {
        MainActivity main = mainScreen();
        final GridView gv = (GridView) main.findViewById(R.id.gv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gv.getCount() > 0; // the local table starts empty: the server's list arrived
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The texts shown on screen must include these module names from the server's list.
        assertTrue(Screens.texts(main).containsAll(java.util.Arrays.asList("待办", "邮件", "网盘", "外部应用")));
    }

    @Test
    public void openModulePassesParamsTitleAndUserToWebPage() throws Exception {
        MainActivity main = mainScreen();
        final GridView gv = (GridView) main.findViewById(R.id.gv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gv.getCount() > 0; // the local table starts empty: the server's list arrived
            }
        });
        // 通知公告 opens the info list with its category guid and title. 新闻 opens BaseWebLoader with a
        // URL that carries the user guid, the display name and the login id.
        clickRow(gv, "通知公告");
        Intent it = next(main);
        assertEquals(MOAWebInfoListActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("cat-notice", it.getStringExtra("CategoryGuid"));
        assertEquals("通知公告", it.getStringExtra("viewtitle"));
        clickRow(gv, "新闻");
        it = next(main);
        assertEquals(BaseWebLoader.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getStringExtra("PAGE_URL"), it.getStringExtra("PAGE_URL")
                .endsWith("newshome.html?UserGuid=" + ZHANGWEI + "&UserName=%E5%BC%A0%E4%BC%9F&LoginID=zhangwei")); // 张伟, URL-encoded
        // type 3, not installed: offers the download
        clickRow(gv, "外部应用");
        assertEquals("下载应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void quickCreatePopupOpensMailEditor() throws Exception {
        MainActivity main = mainScreen();
        // Slot 1 of tabModels is the app tab; its right navigation button opens the quick-create
        // popup, and popup item 0 is 写邮件.
        FrmMainAppFragment app = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        app.getNbBar().nbRight.performClick();
        clickPopup(0);
        Intent it = next(main);
        assertEquals(MOAMailEditActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("写邮件", it.getStringExtra("viewtitle"));
    }

    @Test
    public void sideMenuShowsTheUserAndOpensSettings() throws Exception {
        login("zhangwei", "zw123456");
        MOAMainActivity shell = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrmMainAppFragment app = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        ((View) app.getNbBar().navLeftCustom.getChildAt(0)).performClick();
        final DrawerLayout drawer = (DrawerLayout) shell.findViewById(R.id.drawerLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                drawer.computeScroll(); // the slide runs on draws, which Robolectric does not do
                return drawer.isDrawerOpen(Gravity.LEFT);
            }
        });
        View menu = shell.findViewById(R.id.id_left_menu);
        assertNotNull(viewWithText(menu, "张伟"));
        menu.findViewById(R.id.setItem).performClick();
        assertEquals(MOASettingActivity.class.getName(), next(shell).getComponent().getClassName());
    }

    @Test
    public void contactsDepartmentsGoDownAndBackUp() throws Exception {
        MainActivity main = mainScreen();
        tap(main.getWindow().getDecorView(), "通讯录");
        FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        // Entering a department shows the back button. A person row inside it opens the contact
        // detail. Back returns to the top level, whose first row is 办公室, and hides the button
        // again.
        clickRow(lv, "财务处");
        assertEquals(View.VISIBLE, contacts.getNbBar().nbBack.getVisibility());
        clickRow(lv, "李娜");
        Intent it = next(main);
        assertEquals(MOAContactsDetailActivity.class.getName(), it.getComponent().getClassName());
        contacts.getNbBar().nbBack.performClick();
        assertNotNull(viewWithText(lv.getAdapter().getView(0, null, lv), "办公室"));
        assertEquals(View.GONE, contacts.getNbBar().nbBack.getVisibility());
    }

    @Test
    public void contactsPeopleSortedByInitialWithHeaders() throws Exception {
        MainActivity main = mainScreen();
        tap(main.getWindow().getDecorView(), "通讯录");
        final FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
        // The 人员 tab switches the list to people; the four seeded users are expected.
        tap(contacts.getNbBar().root, "人员");
        final ListView lv = (ListView) contacts.findViewById(R.id.lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 4;
            }
        });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView catalog = (TextView) row.findViewById(R.id.catalog);
            shown.append(catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "")
                    .append(((TextView) row.findViewById(R.id.title)).getText()).append(' ');
        }
        // same letter: name order (Collections.sort is stable), as the code sorts
        assertEquals("L刘洋 李娜 W王强 Z张伟 ", shown.toString());
        // A–Z side bar: touching W shows the letter and jumps to W's first row
        View sideBar = contacts.findViewById(R.id.sidrbar);
        // If layout left the side bar with no height, it is laid out at 30×270 so a touch's y
        // position maps to a letter.
        if (sideBar.getHeight() == 0) {
            sideBar.layout(0, 0, 30, 270);
        }
        // With 27 slots, y = height × 22.5 / 27 is the middle of slot 22; for height 270 that is
        // y=225, and the assertion shows this slot is W.
        sideBar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 15, sideBar.getHeight() * 22.5f / 27, 0));
        assertEquals("W", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());
        // The rows are 刘洋(L), 李娜(L), 王强(W), 张伟(Z), so W's first row is at position 2.
        assertEquals(2, contacts.sortAdapter.getPositionForSection('W'));
    }

    @Test
    public void contactsSearchByInitialsOpensDetailWithCall() throws Exception {
        MainActivity main = mainScreen();
        tap(main.getWindow().getDecorView(), "通讯录");
        FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
        // The right navigation button starts the common search screen; building it from that
        // intent and searching wq fills the contacts fragment's list with the match.
        contacts.getNbBar().nbRight.performClick();
        Intent it = next(main);
        EpointCommonSearchActivity search = Robolectric.buildActivity(EpointCommonSearchActivity.class, it).setup().get();
        ((TextView) search.findViewById(R.id.etKeyWord)).setText("wq");
        search.findViewById(R.id.btSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        clickRow(lv, "王强");
        it = next(main);
        // The detail intent carries the user as a HashMap in userMap, including Mobile.
        HashMap<?, ?> user = (HashMap<?, ?>) it.getSerializableExtra("userMap");
        assertEquals("13800000003", user.get("Mobile"));
        MOAContactsDetailActivity detail = Robolectric.buildActivity(MOAContactsDetailActivity.class, it).setup().get();
        tap(detail.getWindow().getDecorView(), "13800000003");
        // Tapping the number opens a dialog whose first item dials the number with a tel: URI.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent dial = next(detail);
        assertEquals("tel:13800000003", dial.getDataString());
    }

    @Test
    public void hiddenModulesLeaveTheGrid() throws Exception {
        MainActivity main = mainScreen();
        final GridView gv = (GridView) main.findViewById(R.id.gv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gv.getCount() > 0; // the local table starts empty: the server's list arrived
            }
        });
        int all = gv.getCount();
        // Turning off the user guide for mod-mail removes that module. A new MainActivity rebuilds
        // the fragment in slot 1, whose adapter then holds one module fewer.
        UserGuideHelper.initUserGuides();
        UserGuideHelper.setUserGuide("mod-mail", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        FrmMainAppFragment app = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        assertEquals(all - 1, app.adapter.appList.size());
    }

    @Test
    public void syncPagesGetWYListByThousand() throws Exception {
        // 1000 added users plus the 4 seeded give 1004 in total.
        for (int i = 0; i < 1000; i++) {
            TestApplication.server.addUser("u-" + i, "User" + i, "测试" + i, "139" + i);
        }
        mainScreen();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("select count(*) from MOA_User") == 1004;
            }
        });
        // The last added user is stored with initials taken from its Chinese name plus the digits
        // kept as they are.
        assertEquals(1, count("select count(*) from MOA_User where LoginID='user999' and NamePYShou='cs999'"));
        // the progress broadcast after each page: the share of all users synced, 1 after the last
        List<Float> percents = new ArrayList<Float>();
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("BroadCast_SynPercent_Action".equals(it.getAction())) {
                percents.add(it.getFloatExtra("Percent", 0));
            }
        }
        // Two progress broadcasts are expected: 1000/1004 after the first page, then 1 after the
        // second, which holds the remaining 4.
        assertEquals(Arrays.asList(1000 / 1004f, 1f), percents);
    }

    @Test
    public void contactsDepartmentLeavesOutAPartTimeRowWhoseUserIsNotInTheDirectory() throws Exception {
        JsonObject partTime = new JsonObject(); // e.g. a user who has left, still a part-timer of 财务处
        partTime.addProperty("OUGuid", "ou-finance");
        partTime.addProperty("UserGuid", "5b2d0c1e-3f4a-4c21-9a01-000000000099");
        // Adds a part-time row that puts a guid with no directory entry into ou-finance; the
        // department must still list only 李娜.
        SettingsJobsTest.stored("secondOUs").add(partTime);
        MainActivity main = mainScreen();
        tap(main.getWindow().getDecorView(), "通讯录");
        FrmContactsFragment contacts = (FrmContactsFragment) FrmMainTabbarFragment.tabModels[2].fragment;
        ListView lv = (ListView) contacts.findViewById(R.id.lv);
        clickRow(lv, "财务处");
        assertEquals(1, lv.getAdapter().getCount());
        assertNotNull(viewWithText(lv.getAdapter().getView(0, null, lv), "李娜"));
    }

    @Test
    public void sortLettersComeFromStoredInitialsWithHashLast() throws Exception {
        // getFirstLetters keeps Latin letters as typed and adds the first pinyin letter of each
        // Chinese character, giving Tomlw for Tom李伟.
        assertEquals("zw", PinyinUtil.getFirstLetters("张伟"));
        assertEquals("Tomlw", PinyinUtil.getFirstLetters("Tom李伟"));
        ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        // Each entry pairs a display name with the initials stored for it; the remaining keys are
        // filled with empty strings and a shared guid.
        for (String[] u : new String[][]{{"张伟", "zw"}, {"007", "007"}, {"", ""}, {"李娜", "ln"}}) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("DisplayName", u[0]);
            m.put("NamePYShou", u[1]);
            m.put("UserGuid", "g");
            m.put("OUName", "");
            m.put("Title", "");
            users.add(m);
        }
        List<MOASortModel> sorted = new FrmContactsFragment().filledData(users);
        Collections.sort(sorted, new PinyinComparator());
        StringBuilder letters = new StringBuilder();
        for (MOASortModel m : sorted) {
            letters.append(m.getSortLetters());
        }
        // Sort letters come from the stored initials: zw gives Z and ln gives L, while 007 and the
        // empty entry get #, which PinyinComparator puts after all letters.
        assertEquals("LZ##", letters.toString());
    }
}
