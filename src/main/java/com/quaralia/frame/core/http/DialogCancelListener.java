package com.quaralia.frame.core.http;

import android.content.DialogInterface;

/**
 * Sets the dialog's cancelled flag when the user cancels. DismissTask reads that flag to delete
 * the partly saved file.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final DownloadDialog owner;

	DialogCancelListener(DownloadDialog dd) {
		owner = dd;
	}

	public void onCancel(DialogInterface dialog) {
		owner.cancelled = true;
	}
}
