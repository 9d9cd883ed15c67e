/*
 * Creates the named folders under the app storage path, then deletes log files whose yyyy-MM-dd
 * name date is five or more days before today.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtils;

import java.io.File;
import java.util.Date;

public class StorageSetup {
	public static final String CLASS_NAME=StorageSetup.class.getName();
	public static void createStorageDirs(String[] dirs){
		for (String folder : dirs) {
			File folderObj = new File(AppUtil.getStoragePath() + "/" + folder);
			// Existing folders are left as they are, and mkdirs also creates any missing parent
			// folders.
			if (!folderObj.exists()) {
				folderObj.mkdirs();
			}
		}
		cleanOldLogs();
	}

	public static void createDefaultDirs(){
		createStorageDirs(new String[] { "attach", "update", "upload", "im", "apps", "cache", "log" });
	}
	// 清除历史日志文件
	static void cleanOldLogs() {
		File f = new File(AppUtil.getStoragePath() + "/log");
		File[] files = f.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.exists() && file.isFile()) {
				String dateStr = file.getName().substring(0, file.getName().indexOf("."));
				String currentDateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
				// Both dates are cut to day precision, so the difference is a whole number of
				// days: a file named for day N is deleted from day N+5 onward.
				Date date = DateUtils.parseDate(dateStr, "yyyy-MM-dd");
				Date curDate = DateUtils.parseDate(currentDateStr, "yyyy-MM-dd");
				// If either date fails to parse, the null result leaves the file in place.
				if (date != null && curDate != null) {
					long diff = curDate.getTime() - date.getTime();
					// 3600*24*5*1000 is 432,000,000 ms, or five days, which fits in an int without
					// overflow.
					if (diff >= 3600 * 24 * 5 * 1000) {
						file.delete();
					}
				}
			}
		}
	}
}
