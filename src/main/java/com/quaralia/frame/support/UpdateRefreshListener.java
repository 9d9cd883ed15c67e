/*
 * Receives the update check result. If the result names a version different from the installed
 * one, it shows a dialog with download and cancel buttons. Otherwise, or with no result at all, it
 * runs the callback if one was given.
 */
package com.quaralia.frame.support;

import android.app.Activity;
import android.app.AlertDialog;

import com.quaralia.frame.bean.UpdateInfo;
import com.quaralia.frame.core.task.SearchCallbacks;

final class UpdateRefreshListener implements SearchCallbacks.SearchListener {
	final Activity activity;
	final UpdateHelper.UpdateCallback callback;

	UpdateRefreshListener(Activity activity, UpdateHelper.UpdateCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void refresh(Object stuffOfInterest) {
		if (stuffOfInterest != null) {
			UpdateInfo info = (UpdateInfo) stuffOfInterest;

			// Versions are compared only as equal strings, so any difference, higher or lower,
			// shows the prompt.
			if (UpdateHelper.getCurrentVersion().equals(info.version) == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(info.description);
				builder.setTitle("新版本V" + info.version);
				builder.setPositiveButton("下载", new UpdateDownloadClickListener(this, info));

				builder.setNegativeButton("取消", new UpdateCancelClickListener(this));

				builder.create().show();
			} else { // 无需更新
				if (callback != null) {
					callback.deal();
				}
			}
		} else {
			// With a null result, no dialog is shown and the flow continues straight to the
			// callback.
			if (callback != null) {
				callback.deal();
			}
		}
	}
}
