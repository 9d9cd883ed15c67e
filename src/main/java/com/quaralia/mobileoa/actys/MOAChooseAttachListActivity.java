/*
 * Replaces the parent list's tap handling: the tapped entry's localPath goes to FileOpener, then
 * result code 1000 is set and the screen closes.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.AdapterView;

import com.quaralia.frame.core.sort.FileOpener;

/**
 * 附件库中某一来源（"type"）已下载的附件；选中一个即打开，并以结果码1000返回
 */
public class MOAChooseAttachListActivity extends MOADownloadAttachListActivity {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileOpener.openFile(this, data.get(position).localPath);
        setResult(1000);
        finish();
    }
}
