package com.quaralia.frame.core.log;

import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.core.sort.FileUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class LogUtil{ 
	public static void logInfo(Class<?> clazz, String logString) {
		Log.i(clazz.getName(), "[示例移动框架]->" + logString);
	}
	
	/**
	 * 写日志文件
	 */
	public static void writeLog(String string) {
		// Appends one line to a log file named after the current day, under the storage path's log
		// folder. Failures are printed and swallowed.
		try {
			String dir = AppUtil.getStoragePath() + "/log";
			FileUtil.createDirectory(dir);
			String fileName = DateUtils.formatDate(new Date(),"yyyy-MM-dd") + ".log";
			// Append mode keeps the earlier entries already written that day.
			PrintWriter out = new PrintWriter(new BufferedOutputStream(
					new FileOutputStream(dir + "/" + fileName, true)));
			String time = DateUtils.formatDate(new Date(),DateUtils.PATTERN_24H);
			out.write("[" + time + "]");
			out.write(string);
			out.write("\r\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
