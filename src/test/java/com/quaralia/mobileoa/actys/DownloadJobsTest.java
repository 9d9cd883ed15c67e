/*
 * Runs the attachment download flow under Robolectric through the real screens. A tap on a
 * net-disk row starts a download, and a DownloadRecordManager record marks it finished. The
 * manager's finished tab then lists it under its type, with document, photo and other filters, and
 * a tap opens it through a content URI. Setup resets the server and clears two static caches by
 * reflection, so each test's Application gets empty records and fresh FileProvider roots.
 * Downloads finish on background threads, so tests poll with waitFor until both the file length
 * and the record agree.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.NetdiskJobsTest.open;
import static com.quaralia.mobileoa.actys.NetdiskJobsTest.waitForNames;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.next;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.sort.FileSorter;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.DownloadRecordManager;
import com.quaralia.xzrd.model.Attachments;
import com.quaralia.xzrd.task.UploadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The download jobs: a net-disk file downloads, is kept, listed under its type and opened. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @Before
    public void seed() throws Exception {
        // Server-side state such as uploaded files and read marks would otherwise carry over from
        // the previous test.
        TestApplication.server.reset();
        // the database helper is static: each test's Application gets its own download records
        java.lang.reflect.Field f = Class.forName("com.quaralia.frame.core.data.AppDbHelper").getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the static instance makes the next database access build a helper for the
        // current test's Application; without it, records would land in the previous test's
        // database.
        f.set(null, null);
        // and its own folders, which the FileProvider keeps from the first one it served
        f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // FileProvider keeps the path strategy it built for an authority in a static map; clearing
        // it makes the provider re-read its roots against this test's storage path, so content
        // URIs map to the right folders.
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /**
     * Reads the names straight from the list screen's backing data in display order, so a filter
     * tap can be checked by comparing the whole list.
     */
    static List<String> names(MOADownloadAttachListActivity list) {
        List<String> l = new ArrayList<String>();
        for (DownloadTask t : list.data) l.add(t.name);
        return l;
    }

    @Test
    public void netDiskFileDownloadsAndIsListedUnderItsType() throws Exception {
        MOANetDiskChildFilesActivity meeting = meetingFolder();
        // No record exists yet for the first row, so this tap starts a download and brings up the
        // manager screen rather than opening a file.
        meeting.listView.performItemClick(null, 0, 0);
        MOADownloadAttachManagerActivity manager = next(meeting, MOADownloadAttachManagerActivity.class);
        assertTrue(manager.showDownloading); // opens on the downloading tab
        final File file = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/会议纪要.txt");
        final DownloadRecordProbe probe = new DownloadRecordProbe(manager);
        // Both conditions are needed: the file can reach its full length before the record is
        // marked finished, and the list below reads the records, not the folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == 72 && probe.finished("网络硬盘") == 1;
            }
        });


        // The type rows belong to the finished tab, so the tab is switched before picking a row;
        // position and id are both passed because performItemClick takes them separately.
        manager.tabFinished.performClick();
        manager.listView.performItemClick(null, 3, 3); // 网络硬盘
        MOADownloadAttachListActivity list = next(manager, MOADownloadAttachListActivity.class);
        assertEquals(Arrays.asList("会议纪要.txt"), names(list));
        // The text file stays under the document filter and disappears under photo and other, so
        // each filter is checked against one known file.
        list.docLayout.performClick();
        assertEquals(Arrays.asList("会议纪要.txt"), names(list));
        list.photoLayout.performClick();
        assertEquals(0, names(list).size());
        list.otherLayout.performClick();
        assertEquals(0, names(list).size());
        // Back to the all filter so row 0 is the downloaded file again before it is tapped.
        list.allLayout.performClick();
        list.listView.performItemClick(null, 0, 0); // opens the file
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.quaralia.xzrd.fileprovider", view.getData().getAuthority()); // not file://, refused at target 28
        // The path of the content URI ends with the storage-relative path, showing the provider
        // mapped the real file under one of its roots.
        assertTrue(view.getData().getPath().endsWith("/attach/网络硬盘/会议纪要.txt"));

        // Same row as the first tap, but a finished record with its file present now exists, so
        // the folder screen opens the file instead of downloading again.
        meeting.listView.performItemClick(null, 0, 0); // downloaded already: opens it
        assertEquals(Intent.ACTION_VIEW, shadowOf(meeting).getNextStartedActivity().getAction());
    }

    @Test
    public void chooserModeReturnsThePathAndFilesSortFoldersFirst() throws Exception {
        // The file and its record are written directly, without a download, so the test controls
        // exactly what the mail type contains.
        File dir = new File(AppUtil.getStoragePath() + "/attach/邮件");
        dir.mkdirs();
        File pdf = new File(dir, "预算.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // The record is seeded as a completed download whose localPath is the file just written;
        // the path returned to the caller comes from this field.
        DownloadTask t = new DownloadTask();
        t.name = "预算.pdf";
        t.type = "邮件";
        t.status = 4;
        t.localPath = pdf.getPath();
        t.url = "http://127.0.0.1/files/预算.pdf";
        t.fileDir = dir.getPath();
        // The "from" extra of "attach" puts the manager in chooser mode, where a tap on a file
        // hands its path back instead of opening it.
        Intent intent = new Intent().putExtra("from", "attach");
        MOADownloadAttachManagerActivity manager = Robolectric.buildActivity(MOADownloadAttachManagerActivity.class, intent).setup().get();
        // Saved after the manager is built, which still works because the list screen reads the
        // records when it is opened, not the manager on creation.
        new com.quaralia.mobileoa.action.DownloadRecordManager(manager).saveTask(t);
        manager.listView.performItemClick(null, 1, 1); // 邮件
        MOADownloadAttachListActivity list = next(manager, MOADownloadAttachListActivity.class);
        list.listView.performItemClick(null, 0, 0);
        // In chooser mode the tap sets a result and finishes the list at once.
        assertTrue(list.isFinishing());
        // Robolectric does not deliver activity results itself; receiveResult passes the list's
        // result to the manager, which then sets its own result carrying the path.
        shadowOf(manager).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals(pdf.getPath(), shadowOf(manager).getResultIntent().getStringExtra("path"));

        // the app grid's attachment library picks a source and opens its list; a pick opens the file and closes both
        MOAChooseAttachManagerActivity library = ScheduleJobsTest.module("附件库", MOAChooseAttachManagerActivity.class);
        // The library shows four sources by default; turning on the config key adds a fifth row,
        // checked on a freshly built screen because the count is fixed at setup.
        assertEquals(4, library.listView.getAdapter().getCount());
        ConfigStore.setValue("MOAConfigKeys_WxxEnable", "1");
        assertEquals(5, Robolectric.buildActivity(MOAChooseAttachManagerActivity.class).setup().get().listView.getAdapter().getCount()); // 微消息 in chat mode 1
        // Set back so the library built earlier and the rest of the test see the default sources.
        ConfigStore.setValue("MOAConfigKeys_WxxEnable", "0");
        library.listView.performItemClick(null, 1, 1); // 邮件
        MOAChooseAttachListActivity pick = next(library, MOAChooseAttachListActivity.class);
        pick.listView.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(pick).getNextStartedActivity().getAction());
        // The pick screen's result code is passed on with no data, and the library finishes in
        // response, so a pick closes both screens.
        shadowOf(library).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), null);
        assertTrue(library.isFinishing());

        // A subfolder is added next to the PDF; after sorting with FileSorter it must come first,
        // showing folders go before files whatever their names.
        new File(dir, "子目录").mkdirs();
        List<String> sorted = new ArrayList<String>();
        File[] files = dir.listFiles();
        Arrays.sort(files, new FileSorter());
        for (File f : files) sorted.add(f.getName());
        assertEquals(Arrays.asList("子目录", "预算.pdf"), sorted);
    }

    @Test
    public void anUnfinishedDownloadResumesFromTheDownloadingTab() throws Exception {
        // Opening the net-disk folder also logs in, which the resumed download needs; the folder
        // activity then serves as the context for the records.
        MOANetDiskChildFilesActivity work = open("工作文档"); // logs in
        DownloadTask t = new DownloadTask();
        t.name = "检查表.txt";
        t.type = "网络硬盘";
        t.status = 1; // stopped before it finished
        // The URL is built from the server base with the name URL-encoded, in the same form the
        // app records for net-disk files.
        t.url = ContactPhotoUtils.getServerUrl("/files/" + URLEncoder.encode("检查表.txt", "UTF-8"));
        t.fileDir = AppUtil.getStoragePath() + "/attach/网络硬盘";
        t.localPath = t.fileDir + "/检查表.txt";
        final DownloadRecordProbe probe = new DownloadRecordProbe(work);
        // The unfinished record must be saved before the manager is built, because the downloading
        // tab lists its items at setup (one item asserted below).
        probe.records.saveTask(t);
        final MOADownloadAttachManagerActivity manager = Robolectric.buildActivity(MOADownloadAttachManagerActivity.class,
                new Intent().putExtra("Download", true)).setup().get();
        assertEquals(1, manager.listView.getAdapter().getCount());
        manager.listView.performItemClick(null, 0, 0); // resume
        final File file = new File(t.fileDir, "检查表.txt");
        // The resume completes only when the file has its full length and the record counts among
        // finished net-disk tasks.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == 64 && probe.finished("网络硬盘") == 1;
            }
        });
        // A separate wait, because the downloading list drops the row only after the finished
        // state reaches the screen, which can trail the record.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager.listView.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void aFileWhoseRecordedCopyIsGoneDownloadsIntoTodaysFolder() throws Exception {
        MOANetDiskChildFilesActivity meeting = meetingFolder();
        // downloaded once into a folder that is gone
        DownloadTask t = new DownloadTask();
        t.name = "会议纪要.txt";
        t.type = "网络硬盘";
        t.status = 4;
        t.url = ContactPhotoUtils.getServerUrl("/files/" + URLEncoder.encode("会议纪要.txt", "UTF-8"));
        t.fileDir = "/gone/attach/网络硬盘";
        t.localPath = t.fileDir + "/会议纪要.txt";
        final DownloadRecordProbe probe = new DownloadRecordProbe(meeting);
        probe.records.saveTask(t);
        meeting.listView.performItemClick(null, 0, 0);
        final File file = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/会议纪要.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == 72 && probe.finished("网络硬盘") == 1;
            }
        });
        // The record for the same URL now points at the folder the file was actually written to,
        // so a later open finds it.
        assertEquals(file.getParent(), probe.records.getTaskByUrl(t.url).fileDir);
    }

    @Test
    public void aFileOneBytePastAKilobyteDownloadsWhole() throws Exception {
        // 1025 bytes is one byte more than 1024, so a transfer that stops at a kilobyte boundary
        // would leave the file short.
        File up = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报表.txt");
        FileOutputStream out = new FileOutputStream(up);
        out.write(new byte[1025]);
        out.close();
        Attachments a = new Attachments();
        a.AttachPath = up.getPath();
        UploadTask upload = new UploadTask(); // a page's attachment upload puts it on the server
        upload.attachmentsList = Arrays.asList(a);
        // execute runs the upload on the test thread and returns TRUE once the file is on the
        // server.
        assertEquals(Boolean.TRUE, upload.execute());
        final DownloadRecordManager records = new DownloadRecordManager(RuntimeEnvironment.getApplication());
        records.downloadSilently(ContactPhotoUtils.getServerUrl("/files/" + URLEncoder.encode("报表.txt", "UTF-8")), "报表.txt", "网络硬盘", false);
        final File file = new File(AppUtil.getStoragePath() + "/attach/网络硬盘/报表.txt");
        // The download runs in the background; the wait ends only when all 1025 bytes are on disk
        // and exactly one net-disk record is finished.
        waitFor(() -> file.length() == 1025 && records.getFinishedTasksByType("网络硬盘").size() == 1);
    }

    /** 工作文档 → 会议材料, opened from the net disk, once it shows 会议纪要.txt. */
    static MOANetDiskChildFilesActivity meetingFolder() throws Exception {
        // Each folder listing loads asynchronously, so the helper waits for the expected names
        // before each tap; tapping an empty list would open nothing.
        MOANetDiskChildFilesActivity work = open("工作文档");
        waitForNames(work, "会议材料");
        work.listView.performItemClick(null, 0, 0);
        MOANetDiskChildFilesActivity meeting = next(work, MOANetDiskChildFilesActivity.class);
        waitForNames(meeting, "会议纪要.txt");
        return meeting;
    }

    /** The finished records of a type, as the list screen reads them. */
    static class DownloadRecordProbe {
        /**
         * Built once from the given activity; finished re-queries the records on every call, so a
         * polling condition sees new state each round.
         */
        final com.quaralia.mobileoa.action.DownloadRecordManager records;

        DownloadRecordProbe(Activity a) {
            records = new com.quaralia.mobileoa.action.DownloadRecordManager(a);
        }

        /**
         * Returns the count of finished records of the type, read from storage on every call.
         */
        int finished(String type) {
            return records.getFinishedTasksByType(type).size();
        }
    }
}
