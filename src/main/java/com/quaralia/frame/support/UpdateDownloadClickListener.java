/*
 * Handles the update dialog's download button. It starts a download dialog on the parent's
 * activity that fetches the APK URL into a file path named after the offered version.
 */
package com.quaralia.frame.support;

import android.content.DialogInterface;

import com.quaralia.frame.bean.UpdateInfo;
import com.quaralia.frame.core.http.DownloadDialog;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateRefreshListener parent;
	final UpdateInfo info;

	UpdateDownloadClickListener(UpdateRefreshListener parent, UpdateInfo info) {
		this.parent = parent;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 下载
		DownloadDialog downloadDlg = new DownloadDialog(parent.activity, UpdateHelper.getApkUrl(), UpdateHelper.getApkStoragePath(info.version));
		// The update callback is not run on this path.
		downloadDlg.start();
	}

}
