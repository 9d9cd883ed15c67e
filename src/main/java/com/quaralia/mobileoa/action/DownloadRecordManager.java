/*
 * Tracks file downloads in the Frame_DownLoad table and hands the actual transfer to the shared
 * DownloadManager. A download request first looks up the URL in the table. If a finished copy is
 * on disk it is opened; otherwise a task is queued and recorded with saveTask, and the download
 * manager activity is shown unless the request is silent. Query methods turn rows into
 * DownloadTask objects, and the unfinished query also checks file sizes and resets stale rows.
 * Status 4 marks a finished task throughout, and every method reopens the writable database into
 * the shared db field before using it.
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.download.DownloadManager;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.sort.FileOpener;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 下载记录管理
 * <p>
 * 负责文件下载记录的新增和展示；已下载完成的文件直接打开。
 */
public class DownloadRecordManager {

    /**
     * 百分比格式，精确到两位小数
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Used to start activities, open finished files and get the DownloadManager instance.
     */
    Context context;
    DownloadManager downloadStore;
    AppDbHelper dbHelper;
    /**
     * Reassigned from dbHelper at the start of each database method rather than held from
     * construction.
     */
    private SQLiteDatabase db;
    // 默认用文件下载管理Activity
    Class downloadActivityClass;

    public DownloadRecordManager(Context context) {
        this.context = context;
        downloadStore = DownloadManager.getInstance(context);
        dbHelper = AppDbHelper.getInstance();
        // Activity that enqueueDownload launches for foreground downloads; changing this field
        // redirects that screen.
        downloadActivityClass = MOADownloadAttachManagerActivity.class;
    }

    /**
     * 下载文件并打开下载管理页；文件已下载完成且不覆盖时直接打开文件
     *
     * @return 下载任务id，未下载时为-1
     */
    public long download(String url, String name, String type, boolean isReCover) {
        // With isReCover set, the file is queued again even if a finished copy exists. Otherwise a
        // finished copy is opened and -1 is returned, so an already downloaded URL opens its file
        // and yields -1.
        long taskId = -1;
        if (isReCover) {
            taskId = enqueueDownload(url, name, type, false, isReCover);
        } else if (!openIfDownloaded(url)) {
            taskId = enqueueDownload(url, name, type, false, isReCover);
        }
        return taskId;
    }

    /**
     * Makes the same decisions as download, but queues the task in the background without showing
     * the download manager activity.
     */
    public long downloadSilently(String url, String name, String type, boolean isReCover) {
        long taskId = -1;
        if (isReCover) {
            taskId = enqueueDownload(url, name, type, true, isReCover);
        } else if (!openIfDownloaded(url)) {
            taskId = enqueueDownload(url, name, type, true, isReCover);
        }
        return taskId;
    }

    /**
     * Returns the id of the task for this URL. This is a new id when the URL has no record, and
     * otherwise the existing record's id, whether or not it is queued again.
     */
    long enqueueDownload(String url, String name, String type, boolean onBackground, boolean isReCover) {
        if (!onBackground) {
            // The activity is started before the task is queued, with the Download extra set to
            // true.
            Intent intent = new Intent(context, downloadActivityClass);
            intent.putExtra("Download", true);
            context.startActivity(intent);
        }
        DownloadTask task = this.getTaskByUrl(url);
        DownloadTask downloadTask = new DownloadTask();
        if (TextUtils.isEmpty(type)) {
            // Tasks without a type are filed under the 其他 type and folder.
            type = "其他";
        }
        // 指定存放路径
        String fileDir = AppUtil.getStoragePath() + "/attach/" + type;
        FileUtil.ensureDirectory(fileDir);
        long id;
        if (task == null) {
            downloadTask.name = name;
            downloadTask.url = url;
            downloadTask.type = type;
            // New tasks start at status 1, the same value verifyFileSize resets stale rows to.
            downloadTask.status = 1;
            downloadTask.fileDir = fileDir;
            // The task is queued before saveTask, which assigns an id only if the task's id is
            // still not positive after addTask.
            downloadStore.addTask(downloadTask, isReCover);
            saveTask(downloadTask);
            id = downloadTask.id;
        } else {
            File localfile = new File(task.localPath);
            // An existing record is queued again only when overwrite is requested or its local
            // file is gone; otherwise its id is returned and nothing is queued.
            if (isReCover || !localfile.exists()) {
                if ("待办".equals(type)) {//待办类型每次都重新下载，并删除原有记录。
                    // The old file and row are removed and isReCover is forced true before
                    // re-queuing, so saveTask writes the task again under its previous id.
                    new File(task.localPath).delete();
                    deleteTask(task.id);
                    isReCover = true;
                }
                // The record keeps its id but takes the current type folder before being re-queued
                // and saved.
                task.fileDir = fileDir;
                downloadStore.addTask(task, isReCover);
                saveTask(task);
                id = task.id;
            } else {
                id = task.id;
            }
        }
        return id;
    }

    public void stopDownloadTask(long id) {
        downloadStore.cancelTask(id);
    }

    /**
     * Reads the stored record and passes it to the download manager. An unknown id passes a blank
     * task, since getTaskById never returns null.
     */
    public void syncTask(long id) {
        DownloadTask task = this.getTaskById(id);
        downloadStore.updateTask(task);
    }

    /**
     * Only the first row with this URL is considered. The method opens the file and returns true
     * only when the local file exists, is non-empty and the row has status 4.
     */
    public boolean openIfDownloaded(String url) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Url = ?", new String[]{String.valueOf(url)});
        // 从表中取出数据
        DownloadTask task = new DownloadTask();
        // With no matching row the task stays blank and its localPath null, so the method returns
        // false.
        if (cursor.moveToNext()) {
            task.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }
        cursor.close();
        if (task.localPath != null && !"".equals(task.localPath)) {
            File file = new File(task.localPath);
            if (file.exists() && file.length() != 0 && task.status == 4) {
                // 打开已下载完成的文件
                FileOpener.openFile(context, file);
                return true;
            }
        }

        return false;
    }

    /**
     * 查询除完成状态之外的其他状态的记录
     *
     * @return
     */
    public ArrayList<DownloadTask> getUnfinishedTasks() {
        ArrayList<DownloadTask> arrayList = new ArrayList<DownloadTask>();
        db = dbHelper.getWritableDatabase();
        // Returns every row whose status is not 4, each checked by verifyFileSize before it is
        // added.
        Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Status!=4", null);
        DownloadTask downloadTask = null;
        while (cursor.moveToNext()) {
            downloadTask = new DownloadTask();
            downloadTask.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            downloadTask.status = cursor.getInt(cursor.getColumnIndex("Status"));
            downloadTask.type = cursor.getString(cursor.getColumnIndex("Type"));
            downloadTask.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            downloadTask.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            downloadTask.name = cursor.getString(cursor.getColumnIndex("Name"));
            downloadTask.url = cursor.getString(cursor.getColumnIndex("Url"));
            downloadTask.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            downloadTask.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            // 不为完成状态时校验一下本地文件大小
            verifyFileSize(downloadTask);
            arrayList.add(downloadTask);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * When the file length differs from the recorded FileSize and the manager is not downloading
     * this id, the row is reset to status 1 in both the object and the table. An empty FileSize or
     * a null localPath skips the check. A missing file has length 0, so FileSize 2048 with no file
     * on disk resets the row.
     */
    void verifyFileSize(DownloadTask downloadTask) {
        if (downloadTask.localPath != null) {
            File file = new File(downloadTask.localPath);
            if (!"".equals(downloadTask.fileSize) && file.length() != Integer.parseInt(downloadTask.fileSize)) {
                if (!DownloadManager.getInstance(context).isDownloading(downloadTask.id)) {
                    downloadTask.status = 1;
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("Status", downloadTask.status);
                    db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(downloadTask.id)});
                }
            }
        }
    }

    /**
     * 根据不同是类型查询已下载完的记录
     *
     * @param type
     * @return
     */
    public ArrayList<DownloadTask> getFinishedTasksByType(String type) {
        ArrayList<DownloadTask> arrayList = new ArrayList<DownloadTask>();
        db = dbHelper.getWritableDatabase();
        // Returns only finished rows (status 4) of the given type, or an empty list when none
        // match.
        Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Type = ? and Status=4",
                new String[]{String.valueOf(type)});
        DownloadTask downloadTask = null;
        while (cursor.moveToNext()) {
            downloadTask = new DownloadTask();
            downloadTask.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            downloadTask.status = cursor.getInt(cursor.getColumnIndex("Status"));
            downloadTask.type = cursor.getString(cursor.getColumnIndex("Type"));
            downloadTask.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            downloadTask.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            downloadTask.name = cursor.getString(cursor.getColumnIndex("Name"));
            downloadTask.url = cursor.getString(cursor.getColumnIndex("Url"));
            downloadTask.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            downloadTask.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            arrayList.add(downloadTask);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * 根据不同是类型查询已下载完的记录
     *
     * @param type
     * @return
     */
    public ArrayList<DownloadTask> getFinishedTasksByTypeAndFileType(String type, String fileType) {
        ArrayList<DownloadTask> arrayList = new ArrayList<DownloadTask>();
        db = dbHelper.getWritableDatabase();
        // Narrows the finished rows of a type further to one FileType value as stored by saveTask,
        // such as FILE_TYPE_OFFICE.
        Cursor cursor = db.rawQuery(
                "select * from Frame_DownLoad where Type = ? and FileType = ? and Status=4",
                new String[]{String.valueOf(type), String.valueOf(fileType)});
        DownloadTask downloadTask = null;
        while (cursor.moveToNext()) {
            downloadTask = new DownloadTask();
            downloadTask.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            downloadTask.status = cursor.getInt(cursor.getColumnIndex("Status"));
            downloadTask.type = cursor.getString(cursor.getColumnIndex("Type"));
            downloadTask.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            downloadTask.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            downloadTask.name = cursor.getString(cursor.getColumnIndex("Name"));
            downloadTask.url = cursor.getString(cursor.getColumnIndex("Url"));
            downloadTask.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            downloadTask.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            arrayList.add(downloadTask);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Unlike getTaskByUrl, returns a blank task rather than null when no row has this id, so
     * callers cannot test for null to detect a miss.
     */
    public DownloadTask getTaskById(long id) {
        DownloadTask downloadTask = new DownloadTask();
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Frame_DownLoad where DownloadId = " + id, null);
        if (cursor.moveToNext()) {
            downloadTask.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            downloadTask.status = cursor.getInt(cursor.getColumnIndex("Status"));
            downloadTask.type = cursor.getString(cursor.getColumnIndex("Type"));
            downloadTask.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            downloadTask.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            downloadTask.name = cursor.getString(cursor.getColumnIndex("Name"));
            downloadTask.url = cursor.getString(cursor.getColumnIndex("Url"));
            downloadTask.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            downloadTask.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }

        cursor.close();
        return downloadTask;
    }

    /**
     * Returns null when no row has this URL, which is how enqueueDownload decides to create a new
     * task.
     */
    public DownloadTask getTaskByUrl(String url) {
        DownloadTask downloadTask = null;
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Frame_DownLoad where Url = ?", new String[]{String.valueOf(url)});
        if (cursor.moveToNext()) {
            downloadTask = new DownloadTask();
            downloadTask.id = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            downloadTask.status = cursor.getInt(cursor.getColumnIndex("Status"));
            downloadTask.type = cursor.getString(cursor.getColumnIndex("Type"));
            downloadTask.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            downloadTask.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            downloadTask.name = cursor.getString(cursor.getColumnIndex("Name"));
            downloadTask.url = cursor.getString(cursor.getColumnIndex("Url"));
            downloadTask.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            downloadTask.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }
        cursor.close();
        return downloadTask;
    }

    public void saveTask(DownloadTask task) {
        // 插入表中数据，已有同id的记录时替换
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A task without a positive id takes the id of a newly created Thread object as its row
        // key.
        if (task.id <= 0L) {
            Thread thread = new Thread();
            task.id = thread.getId();
        }
        values.put("DownLoadId", task.id);
        // A null name or file size is stored as an empty string; verifyFileSize treats an empty
        // FileSize as unknown and skips its check.
        values.put("Name", task.name == null ? "" : task.name);
        values.put("Type", task.type);
        values.put("FileSize", task.fileSize == null ? "" : task.fileSize);
        values.put("Status", task.status);
        values.put("LocalPath", task.localPath);
        values.put("Url", task.url);
        values.put("FileDir", task.fileDir);
        // FileType is recomputed from the name on every save, overwriting any value the task held.
        task.fileType = getFileType(task.name);
        values.put("FileType", task.fileType);
        db.replace("Frame_DownLoad", null, values);
    }

    /**
     * Takes the text after the last dot and checks it against the DownloadTask extension sets in
     * the order office, photo, music, video; report.docx, for example, is checked as docx. A name
     * with no dot is compared whole, and anything unmatched becomes FILE_TYPE_OTHER.
     */
    public String getFileType(String fileName) {
        String extend = fileName.substring(fileName.lastIndexOf(".") + 1);
        String fileType = "FILE_TYPE_OTHER";
        if (DownloadTask.OFFICE_EXTENSIONS.contains(extend)) {
            fileType = "FILE_TYPE_OFFICE";
        } else if (DownloadTask.PHOTO_EXTENSIONS.contains(extend)) {
            fileType = "FILE_TYPE_PHOTO";
        } else if (DownloadTask.MUSIC_EXTENSIONS.contains(extend)) {
            fileType = "FILE_TYPE_MUSIC";
        } else if (DownloadTask.VIDEO_EXTENSIONS.contains(extend)) {
            fileType = "FILE_TYPE_VIDEO";
        }

        return fileType;
    }

    /**
     * Changes only Name and LocalPath of the row with the task's id; other columns, including
     * FileType, stay as they were.
     */
    public void updateTaskName(String name, DownloadTask task) {
        // 更新表中数据
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("LocalPath", task.localPath);
        db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(task.id)});
    }

    /**
     * 删除数据库里的数据
     *
     */
    void deleteTask(long id) {
        // 删除表中数据:根据id
        db = dbHelper.getWritableDatabase();
        // Removes only the table row; the downloaded file on disk is left in place.
        db.delete("Frame_DownLoad", "DownloadId = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除下载记录
     *
     */
    public void delete(long id) {
        // Same as deleteTask: the record is removed but the local file stays.
        deleteTask(id);
    }

    /**
     * Returns size/total as a percentage with two decimals, so 3 of 8 gives 37.50. A zero total
     * returns 0 instead of dividing.
     */
    public String formatPercent(int size, int total) {
        if (total == 0) {
            return "0";
        } else {
            return decimalFormat.format(size * 1.0f / (total * 1.0f) * 100);
        }
    }

}
