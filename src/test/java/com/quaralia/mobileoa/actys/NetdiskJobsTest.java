/*
 * Drives the network-disk screens under Robolectric. The module is opened from the app grid, a
 * root folder is tapped into the child screen, and rows are then created, shared, given a wider
 * scope and deleted through the child's menus. After each step the tests either poll the child's
 * folder and file lists or query the server directly as another user. That query swaps the user id
 * in ConfigStore for one request, so a task still running is first let finish with settle();
 * otherwise it could run under the swapped id.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.ScheduleJobsTest.module;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.next;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The network-disk jobs, from the 网盘 module of the app grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskJobsTest {

    @Before
    public void seed() {
        // Every test starts from the same seeded folders, whatever the previous test created,
        // shared or deleted.
        TestApplication.server.reset();
    }

    /** Folder names, then file names, as the child screen lists them. */
    static List<String> names(MOANetDiskChildFilesActivity child) {
        // Folders come first, then files, so one folder and one file give [folder, file].
        List<String> l = new ArrayList<String>();
        for (MOANetDiskFolderInfoModel f : child.folderList) l.add(f.FolderName);
        for (MOANetDiskFileInfoModel f : child.fileList) l.add(f.FileName);
        return l;
    }

    static void waitForNames(final MOANetDiskChildFilesActivity child, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // List equality is order-sensitive and exact. The expected names must be given
                // folders first, then files, with nothing missing or extra; otherwise the poll
                // keeps running until waitFor's 10 s limit fails the test.
                return names(child).equals(Arrays.asList(names));
            }
        });
    }

    /** 网盘 from the app grid: the root folders; a tap opens one in the child screen. */
    static MOANetDiskChildFilesActivity open(String folder) throws Exception {
        final MOANetdiskActivity root = module("网盘", MOANetdiskActivity.class);
        // A non-null rootAdapter is taken as the sign that the root folder list has loaded;
        // folderLst is read only after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root.rootAdapter != null;
            }
        });
        List<String> folders = new ArrayList<String>();
        for (MOANetDiskFolderInfoModel f : root.folderLst) folders.add(f.FolderName);
        assertEquals(Arrays.asList("工作文档", "财务制度"), folders); // own and shared with all; not 李娜's
        // The click position is the folder's index in folderLst; next() then checks that the tap
        // started the child screen.
        int row = folders.indexOf(folder);
        root.listView.performItemClick(null, row, row);
        return next(root, MOANetDiskChildFilesActivity.class);
    }

    /** Lets a task on its way finish before the test asks the server as another user (the user setting is shared). */
    static void settle() throws Exception {
        // The fixed sleep gives a background request time to finish, and idling the main looper
        // runs its callbacks. The user swap in server() then does not overlap with it.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String serverFolders(String user, String parent) {
        return server(user, "NetHardDisk_GetFolersView_V6", parent);
    }

    static String server(String user, String method, String parent) {
        // The current id is saved and restored around the request, so the activity under test goes
        // on as its own user afterwards.
        String me = ConfigStore.getValue("MOA_KEY_UserGuid");
        ConfigStore.setValue("MOA_KEY_UserGuid", user);
        JsonObject in = new JsonObject();
        in.addProperty("ParentFolderGuid", parent);
        String list = ContactPhotoUtils.request(in, method).toString();
        ConfigStore.setValue("MOA_KEY_UserGuid", me);
        return list;
    }

    @Test
    public void folderCreatedShowsInTheListSharesAndDeletes() throws Exception {
        final MOANetDiskChildFilesActivity child = open("工作文档");
        waitForNames(child, "会议材料");
        child.getNbBar().nbRightText.performClick(); // 新建文件夹
        final MOANetDiskCreateFolderActivity create = next(child, MOANetDiskCreateFolderActivity.class);
        create.etFolderName.setText("年度总结");
        create.getNbBar().nbRightText.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
        // Robolectric does not pass a finished activity's result back to its caller, so RESULT_OK
        // is delivered to the child by hand.
        shadowOf(child).receiveResult(create.getIntent(), Activity.RESULT_OK, null);
        waitForNames(child, "会议材料", "年度总结");
        // The chooser needs synced users to show a row to click, so the test waits for the sync to
        // store them before opening it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new ContactSyncAction(child).hasUsers(); // the directory the chooser lists
            }
        });
        menu(child, 1, 1); // 年度总结: 分享
        MOAChoosePersonActivity chooser = next(child, MOAChoosePersonActivity.class);
        MainTabsJobsTest.clickRow((ListView) chooser.findViewById(R.id.moa_chooseperson_listview), "李娜");
        settle();
        // Checking as the other user proves the share reached the server, not only the screen.
        assertTrue(serverFolders(LN, "fld-1").contains("年度总结"));
        child.netDiskAction.createFile("总结.docx", 2048, "fld-1"); // a file record
        // The file record is made through the action rather than the UI, so the child list changes
        // only when loadData runs after the server has it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server(ME, "NetHardDisk_GetFilesView_V6", "fld-1").contains("总结.docx");
            }
        });
        child.loadData();
        waitForNames(child, "会议材料", "年度总结", "总结.docx");

        menu(child, 1, 0); // 年度总结: 删除
        waitForNames(child, "会议材料", "总结.docx"); // reloaded after the delete
        assertFalse(serverFolders(ME, "fld-1").contains("年度总结"));
    }

    @Test
    public void folderShareScope() throws Exception {
        MOANetDiskChildFilesActivity child = open("工作文档");
        waitForNames(child, "会议材料");
        // Before the scope change another user does not see the folder; after it two different
        // users both do.
        assertFalse(serverFolders(WQ, "fld-1").contains("会议材料"));
        menu(child, 0, 2); // 会议材料: 全部可见
        settle();
        assertTrue(serverFolders(WQ, "fld-1").contains("会议材料"));
        assertTrue(serverFolders(LY, "fld-1").contains("会议材料"));
    }

    /** Long-presses a row and picks an item of its menu. */
    static void menu(MOANetDiskChildFilesActivity child, int row, int item) {
        // The long-press listener is called directly with the row position. The menu it opens is
        // the latest AlertDialog, and the tests use item 0 to delete, 1 to share and 2 to make a
        // folder visible to all.
        child.listView.getOnItemLongClickListener().onItemLongClick(child.listView, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Fixed user ids passed to server() to list folders and files as that user.
     */
    static final String ME = "5b2d0c1e-3f4a-4c21-9a01-000000000001";
    static final String LN = "5b2d0c1e-3f4a-4c21-9a01-000000000002";
    static final String WQ = "5b2d0c1e-3f4a-4c21-9a01-000000000003";
    static final String LY = "5b2d0c1e-3f4a-4c21-9a01-000000000004";
}
