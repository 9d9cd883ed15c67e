/*
 * Tests the 软件更新 row of the settings screen against the update data that the OA server serves.
 * Each test starts from resetDatabase, and the server is reset afterwards because
 * sameVersionSaysItIsTheLatest edits the server's update entry in place. updateDialog polls until
 * the newest alert dialog shows the 新版本V1.1 title. The first test then presses its positive button
 * and waits for the APK file to be written and the latest dialog to close.
 */
package com.quaralia.frame.support;

import static com.quaralia.mobileoa.actys.SettingsJobsTest.row;
import static com.quaralia.mobileoa.actys.SettingsJobsTest.settings;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.OaServer;

/** 软件更新 in settings: the update XML from the server, the dialog and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Before
    public void fresh() throws Exception {
        MainTabsJobsTest.resetDatabase();
    }

    @After
    public void resetServer() {
        TestApplication.server.reset();
    }

    /**
     * Returns the newest alert dialog once it is showing with the 新版本V1.1 title. A matching dialog
     * still open from an earlier check would satisfy this at once, so it must be dismissed before
     * the row is tapped.
     */
    static AlertDialog updateDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "新版本V1.1".equals(shadowOf(d).getTitle().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsDialogAndDownloadsTheApk() throws Exception {
        MOASettingActivity settings = settings();
        updateDialog().dismiss(); // the main screen's own check at start
        row(settings, "软件更新");
        AlertDialog d = updateDialog();
        // The dialog's message carries the release notes from the server's update entry.
        assertTrue(shadowOf(d).getMessage().toString().contains("修复已知问题"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected file is updateV1.1.apk in the update folder under AppUtil's storage path.
        // The wait below needs it to exist with a non-zero length.
        final File apk = new File(AppUtil.getStoragePath() + "/update/updateV1.1.apk");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The download counts as done only when the APK has bytes and the latest dialog of
                // any kind has closed.
                return apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void sameVersionSaysItIsTheLatest() throws Exception {
        // The server's private store and its db JsonObject are reached by reflection. The update
        // version is then set to the app's own current version, so the server offers nothing
        // newer.
        Field store = OaServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(TestApplication.server);
        Field db = st.getClass().getDeclaredField("db");
        db.setAccessible(true);
        ((JsonObject) db.get(st)).getAsJsonObject("update").addProperty("version", UpdateHelper.getCurrentVersion());
        MOASettingActivity settings = settings();
        row(settings, "软件更新");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // An extra idle lets any dialog posted after the toast appear. None may, since the test
        // expects no alert dialog at all in this run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
