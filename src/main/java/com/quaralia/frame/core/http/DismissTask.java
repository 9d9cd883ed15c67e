package com.quaralia.frame.core.http;

import com.quaralia.frame.core.sort.FileOpener;

import java.io.File;

class DismissTask implements Runnable {
	final DownloadDialog owner;

	DismissTask(DownloadDialog dd) {
		owner = dd;
	}

	/**
	 * On cancel, deletes the partly saved file; otherwise opens the finished file.
	 */
	public void run() {
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.dismiss();
		}
		if (owner.cancelled) {
			File file = new File(owner.savePath);
			if (file.exists()) {
				file.delete();
			}
		}
		else{
			FileOpener.openFile(owner.context,owner.savePath);			
		}
	}
}
