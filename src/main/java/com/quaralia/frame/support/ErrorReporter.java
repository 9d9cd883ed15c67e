/*
 * Turns a throwable into its stack-trace text and writes it to the config store's log under the
 * ERR tag, and starts the error log upload task.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.service.ErrorLogUploadTask;

public class ErrorReporter {

	public static void logError(Throwable e) {
		String errMsg = FileUtil.getStackTraceString(e);
		ConfigStore.writeLog("ERR", errMsg);
	}

	public static void startBackgroundWorker() {
		new ErrorLogUploadTask().start();
	}

}
