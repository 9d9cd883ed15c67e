/*
 * Opens a document in the WPS app for editing and uploads the edited file. startfile saves the
 * opened path, and a guid taken from the file name, in static fields, so they remain readable
 * after this object is gone. SaveFile then uploads the file as a single DOC attachment, and the
 * result returns to the activity as task 5.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.frame.core.sort.FileOpener;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileoa.task.UploadFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 正文编辑：用 WPS 打开 word 正文（保存时 WPS 发 cn.wps.moffice.broadcast.AfterSaved 广播），
 * SaveFile 上传编辑后的正文，结果 refresh(5, Boolean) 交给界面
 */
public class ZwbjAction {

    public static String fileGuid = "";
    public static String tmpPathName = "";
    Activity activity;

    public ZwbjAction(Activity activity) {
        this.activity = activity;
    }

    public void startfile(String docPath) {
        File file = new File(docPath);
        tmpPathName = docPath;
        // The guid is the name before the last dot, e.g. "ab12.doc" gives "ab12"; for a name with
        // no dot, lastIndexOf returns -1 and substring throws.
        fileGuid = file.getName().substring(0, file.getName().lastIndexOf('.'));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("cn.wps.moffice_eng");
        // Passes a content URI with read and write grants, so the WPS app can open the file and
        // write to it through the provider.
        intent.setDataAndType(FileOpener.contentUri(activity, file), "application/msword");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("OpenMode", "Normal");
        // These extras are read by WPS; SendSaveBroad is what requests the save broadcast.
        intent.putExtra("SendSaveBroad", true);
        intent.putExtra("ThirdPackage", activity.getPackageName());
        activity.startActivity(intent);
    }

    public void SaveFile(String fileGuid, String path) {
        List<HashMap<String, Object>> attachments = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> attachment = new HashMap<String, Object>();
        attachment.put("attachGuid", fileGuid);
        attachment.put("path", path);
        attachment.put("name", new File(path).getName());
        attachments.add(attachment);
        UploadFileTask task = new UploadFileTask(5, (RefreshListener) activity);
        task.attachments = attachments;
        // The same guid serves as the attachment guid and as messageGuid for the upload.
        task.messageGuid = fileGuid;
        task.fileType = "DOC";
        task.start();
    }

}
