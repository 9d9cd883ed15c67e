/*
 * Handles taps on the file list by each row's "type" value. A folder row is pushed onto the
 * activity's pathStack and listed, a "back" row goes to navigateBack, and any other row ends the
 * activity with RESULT_OK and its path.
 */
package com.briralin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    final FileChooseActivity activity;

    FileItemClickListener(FileChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception while handling the tap, such as a missing key, closes the activity without
        // setting a result.
        try {
            if (activity.fileList.get(position).get("type").equals("dir")) {
                // 如果是文件夹
                String path = activity.fileList.get(position).get("path").toString();
                // 路径添加之前路径的记录
                activity.pathStack.add(path);
                // fileList is replaced before the notify so the adapter draws the new folder.
                activity.fileList = activity.listFiles(path);
                activity.adapter.notifyDataSetChanged();
            } else if (activity.fileList.get(position).get("type").equals("back")) {
                activity.navigateBack();
            } else {
                String path = activity.fileList.get(position).get("path").toString();
                Intent intent = new Intent();
                intent.putExtra("path", path);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        } catch (Exception e) {
            activity.finish();
        }
    }
}
