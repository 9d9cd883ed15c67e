/*
 * Uploads each attachment's local file in its own multipart request to the UpdateAttachFile_V6
 * endpoint. It returns true only if every reply, trimmed, is exactly "1".
 */
package com.quaralia.xzrd.task;

import android.util.Log;

import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.model.Attachments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadTask extends SearchCallbacks {
    public List<Attachments> attachmentsList;
    public String attachGuid;

    @Override
    public Object execute() {
        boolean flag = true;
        String path = "";
        for (Attachments attachment : attachmentsList) {
            path = attachment.AttachPath;
            // The URL is rebuilt on each pass but depends only on attachGuid and the user GUID, so
            // every file is sent under the same attachGuid.
            String url = String.format(MOABaseInfo.getPlatformURL() + "/appxzrd/api/Iphone/UpdateAttachFile_V6?AttachGuid=%s&UserGuid=%s", attachGuid, MOABaseInfo.getUserGuid());
            String resultStr = "";
            HashMap<String, String> params = new HashMap<>();
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            // An IOException leaves resultStr empty, which fails the "1" check below.
            try {
                resultStr = HttpUtil.uploadFiles(url, params, files);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("", "" + url);
            Log.i("", "" + resultStr);
            // The first null or non-"1" reply stops the loop and returns false. An empty
            // attachmentsList returns true without any request.
            if (resultStr == null || !resultStr.trim().equals("1")) {
                flag = false;
                break;
            }
        }
        return flag;
    }
}
