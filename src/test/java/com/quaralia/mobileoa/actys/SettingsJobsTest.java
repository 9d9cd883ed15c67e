package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.frgs.AlertsJobsTest.storedAccountLogsIn;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.next;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.tap;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.viewWithText;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.support.ErrorReporter;
import com.quaralia.frame.support.LockPatternStore;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.xzrd.actys.ContastActivity;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import haibison.android.lockpattern.LockPatternActivity;
import stubserver.OaServer;

/**
 * Settings and the app services behind them, reached as the user reaches them: logged in as
 * zhangwei, the main screen open, the app grid's 设置 or 个人信息 module tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * UserGuid of the user the tests log in as. It is matched against the server's "users" list,
     * the keyword history key and the userguid sent with uploaded error logs.
     */
    static final String ZHANGWEI = "5b2d0c1e-3f4a-4c21-9a01-000000000001";
    @Before
    public void fresh() throws Exception {
        // Reseeds the database before every test so results do not depend on what an earlier test
        // wrote.
        MainTabsJobsTest.resetDatabase();
    }

    @After
    public void resetServer() {
        // The tests write to the shared server (feedbacks, user fields, photos, error logs), so it
        // is reset after each one.
        TestApplication.server.reset();
    }

    /** Logged in, the main screen open, 设置 tapped in its app grid. */
    public static MOASettingActivity settings() {
        // module is declared to throw checked exceptions; wrapping them in RuntimeException lets
        // callers without a throws clause use this helper.
        try {
            return ScheduleJobsTest.module("设置", MOASettingActivity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the Intent that from started last, asserts it targets the expected class, then builds
     * the activity from that same Intent so it receives the extras. setup() runs it through
     * create, start and resume before it is returned.
     */
    public static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent it = next(from);
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    /** Taps the settings row with this title. */
    public static void row(MOASettingActivity settings, String title) {
        // The row is found by its model title rather than a fixed index, so reordering the rows
        // does not shift the taps. The click passes the position as the id too. Idling the main
        // looper runs the work the click posted, such as starting a screen. An unknown title fails
        // with an AssertionError carrying the title.
        for (int i = 0; i < settings.items.size(); i++) {
            if (settings.items.get(i).title.equals(title)) {
                ListView lv = (ListView) settings.findViewById(R.id.lv);
                lv.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** The server stand-in's stored list of this name. */
    public static JsonArray stored(String name) throws Exception {
        // Reflection is needed because OaServer's store field and the store's arr(String) method
        // are private. A renamed field or method fails here with NoSuchFieldException or
        // NoSuchMethodException.
        Field store = OaServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(TestApplication.server);
        Method arr = st.getClass().getDeclaredMethod("arr", String.class);
        arr.setAccessible(true);
        return (JsonArray) arr.invoke(st, name);
    }

    static JsonObject user(String guid) throws Exception {
        // Linear scan by UserGuid that calls stored on each pass. It returns null when no user
        // matches, so a caller chaining get(...) then throws NullPointerException.
        for (int i = 0; i < stored("users").size(); i++) {
            JsonObject u = stored("users").get(i).getAsJsonObject();
            if (u.get("UserGuid").getAsString().equals(guid)) {
                return u;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        // Idles first so that a dialog shown by a posted click handler exists.
        // getLatestAlertDialog returns the most recently created AlertDialog, or null when none
        // was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsListsItsRowsAndEachOpensItsScreen() {
        MOASettingActivity settings = settings();
        ListView lv = (ListView) settings.findViewById(R.id.lv);
        String[] titles = new String[settings.items.size()];
        for (int i = 0; i < titles.length; i++) {
            // Titles are read from the rendered row views rather than from items, so the check
            // also covers the adapter binding tvTitle.
            titles[i] = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvTitle)).getText().toString();
        }
        assertEquals(Arrays.asList("消息推送", "主题设置", "安全设置", "数据同步", "意见反馈", "附件管理", "软件更新", "关于"),
                Arrays.asList(titles));
        // Index 6 is the 软件更新 row; its tips carries the current version text.
        assertTrue(settings.items.get(6).tips.startsWith("当前版本V1.0"));
        // rows and screens are parallel arrays: entry i of one pairs with entry i of the other.
        // 数据同步 and 软件更新 are not part of this check.
        String[] rows = {"消息推送", "主题设置", "安全设置", "意见反馈", "附件管理", "关于"};
        Class<?>[] screens = {MOASettingMessagePushActivity.class, MOAThemeSetActivity.class,
                MOASecuritySettingActivity.class, FrmInputActivity.class, MOADownloadAttachManagerActivity.class,
                MOAAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            row(settings, rows[i]);
            // rows[i] is the assertion message, so a failure names the row that opened the wrong
            // screen.
            assertEquals(rows[i], screens[i].getName(), next(settings).getComponent().getClassName());
        }
        // The logout button is the view the adapter returns at position items.size(), one past the
        // last settings row. After it is tapped the activity must be finishing, with ISLogin set
        // to "0" and UserGuid emptied.
        tap(lv.getAdapter().getView(settings.items.size(), null, lv), "退出登录");
        assertTrue(settings.isFinishing());
        assertEquals("0", ConfigStore.getValue("MOA_KEY_ISLogin"));
        assertEquals("", ConfigStore.getValue("MOA_KEY_UserGuid"));
    }

    @Test
    public void themeChoiceIsSavedAndReThemesNavBarAndSideMenu() {
        MOASettingActivity settings = settings();
        row(settings, "主题设置");
        MOAThemeSetActivity themes = open(MOAThemeSetActivity.class, settings);
        ListView lv = (ListView) themes.findViewById(R.id.themeListView);
        // Seven themes are listed and row 0 is marked as selected. Tapping row 2's background
        // selects theme_red, which is saved under ThemeManager's key and becomes the current
        // theme.
        assertEquals(7, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.isSelectedItem).getVisibility());
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.themeBgItem).performClick();
        assertEquals("theme_red", ConfigStore.getValue(ThemeManager.getThemeIdKey()));
        assertEquals("theme_red", ThemeManager.getCurrentTheme().themeId);
        // The rows are fetched again from the adapter so the marks reflect the redraw: row 0 is
        // hidden and row 2 is shown.
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.isSelectedItem).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.isSelectedItem).getVisibility());
        // getCreatedFromResId reveals which drawable the background was built from. A newly built
        // MOAMainActivity shows the same drawable in leftContent, so the choice persists beyond
        // the theme screen.
        assertEquals(R.drawable.nav_bar1, shadowOf(themes.getNbBar().root.getBackground()).getCreatedFromResId());
        MOAMainActivity again = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
        assertEquals(R.drawable.nav_bar1,
                shadowOf(again.findViewById(R.id.leftContent).getBackground()).getCreatedFromResId());
    }

    /** Draws the same pattern on the lock-pattern stand-in as often as given; returns its result. */
    static Intent drawPattern(Intent started, int times, List<Integer> dots) throws Exception {
        // Builds the lock screen from the Intent the security screen started. It then calls the
        // private onPatternDrawn reflectively, times times, with the same dot list. The lock
        // screen must be finishing afterwards. The returned Intent copies the result's extras, or
        // an empty Bundle when no result Intent was set.
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, started).setup().get();
        Method drawn = LockPatternActivity.class.getDeclaredMethod("onPatternDrawn", List.class);
        drawn.setAccessible(true);
        for (int i = 0; i < times; i++) {
            drawn.invoke(lock, dots);
        }
        assertTrue(lock.isFinishing());
        return new Intent().putExtras(shadowOf(lock).getResultIntent() == null ? new android.os.Bundle()
                : shadowOf(lock).getResultIntent().getExtras());
    }

    @Test
    public void gestureLockIsCreatedThenSwitchedOffAfterConfirming() throws Exception {
        MOASettingActivity settings = settings();
        row(settings, "安全设置");
        MOASecuritySettingActivity security = open(MOASecuritySettingActivity.class, settings);
        Switch sw = (Switch) security.findViewById(R.id.swLockPattern);
        assertFalse(sw.isChecked());
        sw.performClick();
        Intent create = next(security);
        // Creating a pattern takes the same drawing twice, so the identical list is passed with
        // times 2.
        Intent created = drawPattern(create, 2, Arrays.asList(0, 1, 2, 5, 8));
        // receiveResult hands the lock screen's result to the security screen's onActivityResult.
        // Afterwards a pattern is stored, and a freshly built security screen starts with the
        // switch on, so the state outlives this instance.
        shadowOf(security).receiveResult(create, Activity.RESULT_OK, created);
        assertTrue(LockPatternStore.hasLockPattern());
        assertTrue(Robolectric.buildActivity(MOASecuritySettingActivity.class).setup().get().swLockPattern.isChecked());

        // Clicking the checked switch starts a confirm screen instead of turning it off at once.
        // Only an OK result from that screen clears the pattern and unchecks the switch.
        sw.performClick();
        Intent confirm = next(security);
        drawPattern(confirm, 1, Arrays.asList(0, 1, 2, 5, 8));
        shadowOf(security).receiveResult(confirm, Activity.RESULT_OK, null);
        assertFalse(sw.isChecked());
        assertFalse(LockPatternStore.hasLockPattern());
    }

    @Test
    public void failedOrCancelledLockConfirmResetsTheSwitch() throws Exception {
        // Saving a pattern directly makes the switch start out checked.
        LockPatternStore.saveLockPattern("abc".toCharArray());
        MOASettingActivity settings = settings();
        row(settings, "安全设置");
        MOASecuritySettingActivity security = open(MOASecuritySettingActivity.class, settings);
        Switch sw = (Switch) security.findViewById(R.id.swLockPattern);
        assertTrue(sw.isChecked());
        sw.performClick();
        Intent confirm = next(security);
        // The wrong drawing is made five times before the screen returns RESULT_FAILED.
        drawPattern(confirm, 5, Arrays.asList(0, 4, 8, 7));
        shadowOf(security).receiveResult(confirm, LockPatternActivity.RESULT_FAILED, null);
        assertTrue(sw.isChecked());
        assertEquals("abc", LockPatternStore.loadLockPattern());
        // After the failed confirm the switch stays on, the stored pattern is unchanged and no
        // further screen is started, so next returns null.
        assertEquals(null, next(security));
        sw.performClick();
        // A cancelled confirm also leaves both the switch and the stored pattern as they were.
        shadowOf(security).receiveResult(next(security), Activity.RESULT_CANCELED, null);
        assertTrue(sw.isChecked());
        assertTrue(LockPatternStore.hasLockPattern());
        // a new pattern whose creation is cancelled leaves the switch off
        LockPatternStore.clearLockPattern();
        // With no stored pattern, the click turns the switch on and starts pattern creation.
        // Cancelling that creation turns the switch back off.
        sw.setChecked(false);
        sw.performClick();
        shadowOf(security).receiveResult(next(security), Activity.RESULT_CANCELED, null);
        assertFalse(sw.isChecked());
    }

    @Test
    public void dataSyncRowReloadsTheDirectoryAndShowsTheTime() throws Exception {
        final MOASettingActivity settings = settings();
        // Opening the main screen already triggers a sync, so this waits for it to record its
        // time. The time is then blanked and the toasts are reset, so the 同步成功 toast and the row's
        // tips can only come from the tap on the row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigStore.getValue("Key_Syn_Time").length() > 0;
            }
        });
        ConfigStore.setValue("Key_Syn_Time", "");
        ShadowToast.reset();
        row(settings, "数据同步");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "同步成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Index 3 is the 数据同步 row; its tips is filled once the sync succeeds.
        assertTrue(settings.items.get(3).tips.length() > 0);
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensIntroPages() {
        MOASettingActivity settings = settings();
        row(settings, "关于");
        MOAAboutActivity about = open(MOAAboutActivity.class, settings);
        String name = about.getString(R.string.app_name);
        // The label is the app_name string followed directly by the version "1.0", with no
        // separator.
        assertEquals(name + "1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
        about.findViewById(R.id.tv_initpage).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets Butter Knife's click guard re-enable clicks
        assertEquals(InitActivity.class.getName(), next(about).getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        MOASettingActivity settings = settings();
        row(settings, "意见反馈");
        final FrmInputActivity input = open(FrmInputActivity.class, settings);
        // The send action is tried first with an empty text; nothing reaches the server's
        // feedbacks.
        input.onNBRight();
        assertEquals(0, stored("feedbacks").size());
        ((EditText) input.findViewById(R.id.etInput)).setText("希望增加夜间模式");
        // The nav bar's right text sends the feedback. The input screen finishing marks that the
        // request completed.
        input.getNbBar().nbRightText.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return input.isFinishing();
            }
        });
        assertEquals("希望增加夜间模式", stored("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
        // userId holds the display name, not the UserGuid.
        assertEquals("张伟", stored("feedbacks").get(0).getAsJsonObject().get("userId").getAsString());
    }

    /** The app grid's 个人信息 opens the user page, which shows the server's detail. */
    static MOAUserInfoShowActivity userPage() throws Exception {
        // The user detail is loaded from the server asynchronously, so the page is returned only
        // once tvName has text.
        final MOAUserInfoShowActivity page = ScheduleJobsTest.module("个人信息", MOAUserInfoShowActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.tvName)).getText().length() > 0;
            }
        });
        return page;
    }

    @Test
    public void userPageShowsDetailAndSavesEachContactEdit() throws Exception {
        final MOAUserInfoShowActivity page = userPage();
        assertEquals("张伟", ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        // The page must show the same Mobile value the server holds for this user.
        assertNotNull(viewWithText(page.findViewById(R.id.linItems), user(ZHANGWEI).get("Mobile").getAsString()));
        // labels and keys are parallel arrays. Each label's row opens a dialog whose view is a
        // single EditText, and the positive button saves it. The values "new-0" to "new-3" differ
        // from one another, so each wait sees only its own edit.
        String[] labels = {"手机", "办公电话", "家庭电话", "邮箱"};
        String[] keys = {"Mobile", "TelephoneOffice", "TelephoneHome", "Email"};
        for (int i = 0; i < labels.length; i++) {
            final String value = "new-" + i;
            tap(page.findViewById(R.id.linItems), labels[i]);
            AlertDialog d = dialog();
            ((EditText) shadowOf(d).getView()).setText(value);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return viewWithText(page.findViewById(R.id.linItems), value) != null;
                }
            });
            // The server's field for that label must now hold the new value.
            assertEquals(value, user(ZHANGWEI).get(keys[i]).getAsString());
        }
    }

    @Test
    public void passwordChangeSendsBothPasswords() throws Exception {
        MOAUserInfoShowActivity page = userPage();
        // The first try sends a wrong old password, and its wait passes on any toast. The second
        // sends the right one and waits for the success toast. In the dialog's form, child 0 takes
        // the old password and child 1 the new one.
        String[][] tries = {{"wrong", "n1"}, {"zw123456", "n3wPass"}};
        String[] toasts = {null, "密码修改成功"};
        for (int i = 0; i < tries.length; i++) {
            ShadowToast.reset();
            tap(page.findViewById(R.id.linItems), "修改密码");
            AlertDialog d = dialog();
            LinearLayout form = (LinearLayout) shadowOf(d).getView();
            ((EditText) form.getChildAt(0)).setText(tries[i][0]);
            ((EditText) form.getChildAt(1)).setText(tries[i][1]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int n = i;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return n == 0 ? ShadowToast.shownToastCount() > 0 : "密码修改成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        assertTrue(storedAccountLogsIn()); // a later start logs in with the new password
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        MOAUserInfoShowActivity page = userPage();
        // Tapping the photo starts ACTION_PICK. The test writes a 200x200 JPEG into the cache dir
        // and returns its file Uri as the pick result.
        page.findViewById(R.id.ivPhoto).performClick();
        Intent pick = next(page);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(page.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next(page);
        // The page answers the pick by starting the crop action on the same file path.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo.getPath(), crop.getData().getPath());
        // A 150x150 bitmap under the "data" extra stands for the crop result and triggers the
        // upload.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The server's private photos map is read by reflection. The upload counts as done
                // once this user's bytes begin with 0xFF 0xD8, the JPEG start-of-image marker.
                Field f = TestApplication.server.getClass().getDeclaredField("store");
                f.setAccessible(true);
                Object st = f.get(TestApplication.server);
                Field photos = st.getClass().getDeclaredField("photos");
                photos.setAccessible(true);
                byte[] jpg = (byte[]) ((java.util.Map<?, ?>) photos.get(st)).get(ZHANGWEI);
                return jpg != null && (jpg[0] & 0xff) == 0xFF && (jpg[1] & 0xff) == 0xD8;
            }
        });
    }

    @Test
    public void commonSearchKeepsHistoryPerUserAndTakesVoice() throws Exception {
        // Tab index 2 holds the contacts fragment, and its nav bar's right button opens the common
        // search screen. A search from the keyboard action saves the word and finishes the screen.
        MainActivity main = MainTabsJobsTest.mainScreen();
        tap(main.getWindow().getDecorView(), "通讯录");
        ((MOABaseFragment) com.quaralia.mobileoa.frgs.FrmMainTabbarFragment.tabModels[2].fragment).getNbBar().nbRight.performClick();
        Intent it = next(main);
        EpointCommonSearchActivity search = Robolectric.buildActivity(EpointCommonSearchActivity.class, it).setup().get();
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("李");
        ((EditText) search.findViewById(R.id.etKeyWord)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());

        // The same Intent is reused to reopen the search screen. One saved word gives 2 rows: the
        // word, plus the row at the last position, which is the one tapped below to clear the
        // history.
        search = Robolectric.buildActivity(EpointCommonSearchActivity.class, it).setup().get();
        ListView lv = (ListView) search.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("李", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvWord)).getText().toString());
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("wq");
        search.findViewById(R.id.btSearch).performClick();
        search = Robolectric.buildActivity(EpointCommonSearchActivity.class, it).setup().get();
        lv = (ListView) search.findViewById(R.id.lv);
        // Two saved words give 3 rows, the two words plus the final row. Tapping a word row
        // finishes the screen.
        assertEquals(3, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        // The history is kept per UserGuid, so the same store reports nothing for another id.
        assertEquals(Arrays.asList("李", "wq"), ConfigStore.getKeyWords(ZHANGWEI).subList(0, 2));
        assertEquals(0, ConfigStore.getKeyWords("someone-else").size());

        search = Robolectric.buildActivity(EpointCommonSearchActivity.class, it).setup().get();
        // The voice button clears the keyword field. The recognizer's listener is private, so it
        // is fetched by reflection and fed a result directly.
        search.findViewById(R.id.ivVoice).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.etKeyWord)).getText().toString());
        Field voice = EpointCommonSearchActivity.class.getDeclaredField("recognizerDialogListener");
        voice.setAccessible(true);
        ((com.iflytek.cloud.ui.RecognizerDialogListener) voice.get(search)).onResult(new com.iflytek.cloud.RecognizerResult(
                "{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"王\"}]},{\"cw\":[{\"w\":\"强\"},{\"w\":\"墙\"}]}]}"), true);
        assertEquals("王强", ((EditText) search.findViewById(R.id.etKeyWord)).getText().toString());
        lv = (ListView) search.findViewById(R.id.lv);
        // The last row clears the history, leaving this user with no saved words.
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        assertEquals(0, ConfigStore.getKeyWords(ZHANGWEI).size());
    }

    @Test
    public void crashLogIsUploadedWhenTheMainScreenStarts() throws Exception {
        try {
            // A real NumberFormatException is logged, so the stack trace includes this test
            // method's name, which is checked in the uploaded log.
            Integer.parseInt("x");
        } catch (NumberFormatException e) {
            ErrorReporter.logError(e);
        }
        assertTrue(ConfigStore.getErrorLog().contains("NumberFormatException"));
        // Starting the main screen uploads the stored error log. The wait ends once the server's
        // errorLogs list is non-empty.
        MainTabsJobsTest.mainScreen();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored("errorLogs").size() > 0;
            }
        });
        JsonObject log = stored("errorLogs").get(0).getAsJsonObject();
        assertTrue(log.get("errorlog").getAsString().contains("NumberFormatException"));
        assertTrue(log.get("errorlog").getAsString().contains("crashLogIsUploadedWhenTheMainScreenStarts"));
        assertEquals(ZHANGWEI, log.get("userguid").getAsString());
    }

    @Test
    public void contastPageOpensByItsClassName() {
        // The page is started by explicit class name. Its nav bar root is GONE while the content
        // view is shown.
        Intent it = new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), ContastActivity.class.getName());
        ContastActivity page = Robolectric.buildActivity(ContastActivity.class, it).setup().get();
        assertEquals(View.GONE, page.getNbBar().root.getVisibility());
        assertTrue(page.findViewById(android.R.id.content).isShown());
    }
}
