/*
 * Drives the app's login flows under Robolectric. Each test builds MainActivity, opens a module
 * from the grid by its name, types into fields and clicks buttons, then checks the toast, the next
 * started activity and the values kept in ConfigStore. Answers from TestApplication.server arrive
 * in the background, so waitFor polls a condition and idles the main looper between checks until
 * the result reaches the UI. loggedIn writes the keys a finished login leaves, so a test can start
 * from a logged-in state.
 */
package com.quaralia.xzrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.support.ImEventForwarder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.AlertsJobsTest;
import com.quaralia.mobileoa.adapter.AppGridAdapter;
import com.quaralia.xzrd.action.CommonAction;
import com.quaralia.xzrd.actys.MainActivity;
import com.quaralia.xzrd.actys.VideoActivity;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Server setting, login by password and phone, staying logged in, logout: each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * User guids the tests expect for zhangwei and lina; loggedIn always stores ZHANG, whatever
     * login id it is given.
     */
    static final String ZHANG = "5b2d0c1e-3f4a-4c21-9a01-000000000001";
    static final String LINA = "5b2d0c1e-3f4a-4c21-9a01-000000000002";

    @Test
    public void serverSettingStoresTheTypedAddressAndOpensTheMainScreen() throws Exception {
        Activity config = openModule(main(), "服务器设置");
        EditText ip = config.findViewById(R.id.ip);
        assertEquals(TestApplication.server.hostPort(), ip.getText().toString());
        // The spaces around the address check that the screen trims the input, since the stored
        // value below is the bare "localhost:port".
        ip.setText(" localhost:" + TestApplication.server.port() + " ");
        click(config, R.id.login);
        assertEquals("localhost:" + TestApplication.server.port(), ConfigStore.getValue("MOAConfigKeys_ip"));
        assertEquals(MainActivity.class.getName(), started(config).getComponent().getClassName());
        assertTrue(config.isFinishing());
    }

    @Test
    public void passwordLoginStoresTheUserAndReopensTheMainScreen() throws Exception {
        // A gesture lock is saved first, so the final assertion can show that a new login removes
        // it.
        com.quaralia.frame.support.LockPatternStore.saveLockPattern("abc".toCharArray());
        MainActivity main = main();
        Activity login = openModule(main, "登录");
        // The padded, mixed-case name is expected to be stored as "zhangwei", so the login trims
        // and lowercases it before saving.
        type(login, R.id.login_name, " ZhangWei ");
        type(login, R.id.login_pas, "zw123456");
        click(login, R.id.normal_login);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // Both the old main screen and the login screen close, leaving only the newly started
        // MainActivity.
        assertTrue(main.isFinishing() && login.isFinishing());
        assertEquals(ZHANG, ConfigStore.getValue("MOA_KEY_UserGuid"));
        assertEquals("zhangwei", ConfigStore.getValue("MOA_KEY_LoginId"));
        assertEquals("1001", ConfigStore.getValue("MOAConfigKeys_SequenceId"));
        assertEquals("1", ConfigStore.getValue("MOA_KEY_ISAdmin"));
        org.junit.Assert.assertFalse(com.quaralia.frame.support.LockPatternStore.hasLockPattern()); // a new login drops the gesture lock
    }

    @Test
    public void loginRefusesAnEmptyFieldAndShowsTheServersMessage() throws Exception {
        Activity login = openModule(main(), "登录");
        // With only the name typed, the empty password fails a local check whose toast is readable
        // at once; the second click sends a wrong password and must wait for the server's reply.
        type(login, R.id.login_name, "zhangwei");
        click(login, R.id.normal_login);
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pas, "wrong");
        click(login, R.id.normal_login);
        waitFor(() -> "密码或验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ConfigStore.getValue("MOA_KEY_UserGuid"));
    }

    @Test
    public void loginScreenShowsTheHeadPhotoOfAKnownLoginId() throws Exception {
        // The directory must know lina's guid before the login screen can map the typed login id
        // to a photo, hence the wait on ContactSyncAction.
        loggedIn("zhangwei", "zw123456");
        MainActivity main = main();
        final ContactSyncAction contacts = new ContactSyncAction(main);
        waitFor(() -> contacts.getUserGuidByLoginId("lina").equals(LINA));
        Activity login = openModule(main, "登录");
        type(login, R.id.login_name, "lina");
        // Focus moves off the name field, so the screen looks up the photo for the id just typed.
        login.findViewById(R.id.login_pas).requestFocus();
        final String url = ContactPhotoUtils.getPhotoUrl(LINA);
        final RoundedImageView head = login.findViewById(R.id.headImageView);
        // the server's photo (96 px, the placeholder has 48) fetched for lina's guid is what the head shows
        waitFor(() -> {
            File photo = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            return photo != null && BitmapFactory.decodeFile(photo.getPath()).getWidth()
                    == ((RoundedDrawable) head.getDrawable()).getSourceBitmap().getWidth();
        });
    }

    @Test
    public void toPhoneOpensTheVideoPageFromTheServer() throws Exception {
        Activity login = openModule(main(), "登录");
        click(login, R.id.to_phone);
        Intent video = started(login);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The expected url is built from the server's own host and port, so the address must come
        // from the server's answer.
        String url = "http://" + TestApplication.server.hostPort() + "/files/sample-video.mp4";
        assertEquals(url, video.getStringExtra("videoUrl"));
        // The page is built with the same intent to check that its VideoView receives the url
        // extra.
        ActivityController<VideoActivity> page = Robolectric.buildActivity(VideoActivity.class, video);
        VideoView view = page.setup().get().findViewById(R.id.videoView);
        assertEquals(url, shadowOf(view).getVideoURIString());
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        MainActivity main = main();
        Activity phoneLogin = openModule(main, "手机登录");
        type(phoneLogin, R.id.login_phone, "13800000002");
        click(phoneLogin, R.id.code_btn);
        final TextView codeButton = phoneLogin.findViewById(R.id.code_btn);
        // The code button's text ending in "s" marks the running countdown after a code was
        // requested; the code is typed only after that.
        waitFor(() -> codeButton.getText().toString().endsWith("s"));
        type(phoneLogin, R.id.login_code, TestApplication.server.smsCode("13800000002"));
        click(phoneLogin, R.id.phone_login);
        assertEquals(MainActivity.class.getName(), started(phoneLogin).getComponent().getClassName());
        assertTrue(main.isFinishing() && phoneLogin.isFinishing());
        assertEquals(LINA, ConfigStore.getValue("MOA_KEY_UserGuid"));
        assertEquals("13800000002", ConfigStore.getValue("MOA_KEY_LoginId"));
        assertTrue(AlertsJobsTest.storedAccountLogsIn()); // each later start logs in again with the phone and its code
    }

    @Test
    public void phoneLoginChecksThePhoneAndTheCode() throws Exception {
        final Activity phoneLogin = openModule(main(), "手机登录");
        click(phoneLogin, R.id.code_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits are one short of a phone number, so the format check fails locally; the next
        // number passes that check but is unknown to the server.
        type(phoneLogin, R.id.login_phone, "1380000000");
        click(phoneLogin, R.id.code_btn);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(phoneLogin, R.id.login_phone, "13900000009");
        click(phoneLogin, R.id.code_btn);
        waitFor(() -> "手机号未登记".equals(ShadowToast.getTextOfLatestToast()));
        type(phoneLogin, R.id.login_phone, "13800000001");
        click(phoneLogin, R.id.code_btn);
        waitFor(() -> TestApplication.server.smsCode("13800000001") != null);
        waitFor(() -> ((TextView) phoneLogin.findViewById(R.id.code_btn)).getText().toString().endsWith("s"));
        // Prefixing "9" turns the real code into a wrong one.
        type(phoneLogin, R.id.login_code, "9" + TestApplication.server.smsCode("13800000001"));
        click(phoneLogin, R.id.phone_login);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // Switching the phone after requesting a code for another number is refused even with that
        // code.
        type(phoneLogin, R.id.login_phone, "13800000002");
        type(phoneLogin, R.id.login_code, TestApplication.server.smsCode("13800000001"));
        click(phoneLogin, R.id.phone_login);
        assertEquals("手机号与获取验证码手机号不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenLogsInAgainWithTheStoredAccount() throws Exception {
        // "changed-elsewhere" is not the password the successful login test uses, so the automatic
        // login the main screen starts fails with the server's message.
        loggedIn("zhangwei", "changed-elsewhere");
        main();
        waitFor(() -> "密码或验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginCheckRefreshesTheStoredUser() throws Exception {
        loggedIn("zhangwei", "zw123456");
        // Clearing the display name lets the wait below see it refilled by the login check.
        ConfigStore.setValue("MOA_KEY_DisplayName", "");
        MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
        // the directory sync it starts ends too, so its last page is not answered in the next test
        waitFor(() -> "张伟".equals(ConfigStore.getValue("MOA_KEY_DisplayName")) && new ContactSyncAction(main).hasUsers());
    }

    @Test
    public void loggedOutWhenTheAccountLogsInElsewhere() throws Exception {
        loggedIn("zhangwei", "zw123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Reports another login for ZHANG, the guid loggedIn stored.
        new ImEventForwarder().onOtherLogin("otherLogin", ZHANG);
        // The forwarder starts its activity through the application, so the intent is read from
        // the application's shadow rather than from an activity.
        Intent kicked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("otherLogin", kicked.getStringExtra("type"));
        // Delivering the intent to the running MainActivity triggers the logout, the toast and the
        // reset of the tab index to 0.
        main.newIntent(kicked);
        assertEquals("账号在别的设备上登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, XZMainTabbarFragment.index);
        assertEquals("0", ConfigStore.getValue("MOA_KEY_ISLogin"));
        assertEquals("", ConfigStore.getValue("MOA_KEY_UserGuid"));
    }

    @Test
    public void logoutClearsTheUserAndClosesThePage() {
        loggedIn("zhangwei", "zw123456");
        MainActivity main = main();
        CommonAction.quitUserPage(main);
        assertTrue(main.isFinishing());
        assertEquals("0", ConfigStore.getValue("MOA_KEY_ISLogin"));
        // Concatenating both values checks in one assertion that the login id and the password are
        // both empty.
        assertEquals("", ConfigStore.getValue("MOA_KEY_LoginId") + ConfigStore.getValue("MOA_KEY_PSW"));
    }

    // ---- helpers ----

    /** The state a login leaves behind (LoginInfoSaver's keys). */
    static void loggedIn(String loginId, String password) {
        ConfigStore.setValue("MOA_KEY_UserGuid", ZHANG);
        ConfigStore.setValue("MOA_KEY_LoginId", loginId);
        ConfigStore.setValue("MOA_KEY_PSW", password);
        ConfigStore.setValue("MOA_KEY_ISLogin", "1");
        ConfigStore.setValue("MOA_KEY_ISRenDa", "1");
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * startup calls are live.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a module of the 应用 tab's grid (the app config from the server) and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static Activity openModule(MainActivity main, final String name) throws Exception {
        // The grid is filled from the app config the server returns, so the wait is needed before
        // the module can be found.
        final GridView grid = main.findViewById(R.id.gv);
        waitFor(() -> position(grid, name) >= 0);
        // The position is looked up again because the waited condition does not keep its result.
        int position = position(grid, name);
        // The click uses a fresh item view from the adapter, with the position also passed as the
        // row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = started(main);
        // The screen class is resolved from the intent's component and built with that same
        // intent, so its extras reach the screen.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the index of the first app whose moduleName equals name, or -1 when none matches.
     */
    static int position(GridView grid, String name) {
        AppGridAdapter adapter = (AppGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.appList.get(i).moduleName)) {
                return i;
            }
        }
        return -1;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // Idling after the click runs work posted to the main thread, so toasts from local checks
        // can be read right away.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the screen starts, waiting for background calls. */
    static Intent started(final Activity activity) throws Exception {
        // A one-element array lets the lambda hand back the intent; getNextStartedActivity removes
        // it from the queue, so each call yields the following start.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds by failing the test; with 20 ms between checks that is about
        // 500 polls.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling lets callbacks posted to the main thread by background calls run before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
