/*
 * Small file and text helpers: turning a throwable's stack trace into a string, creating
 * directories, deleting a file or a whole tree bottom-up, and rendering byte counts as B/KB/MB/GB
 * text. The String overloads parse the number first.
 */
package com.quaralia.frame.core.sort;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

/**
 * File helpers.
 */
public class FileUtil {

	public static String getStackTraceString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static void createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void ensureDirectory(String path) {
		createDirectory(path);
	}

	public static boolean delete(File file) {
		return file.delete();
	}

	/**
	 * Deletes a file or a whole directory tree.
	 */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file, so recursion only descends into directories.
		// Children go first because a directory must be empty before its delete succeeds.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Byte count as B/KB/MB/GB, e.g. 12595 gives "12.3KB".
	 */
	public static String formatSize(long size) {
		// The pattern 0.# keeps at most one decimal and drops a trailing .0: 1536 bytes gives
		// 1.5KB, and 2048 gives 2KB.
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * The number in text; "" (or no number) gives "0B".
	 */
	public static String formatSize(String size) {
		try {
			// Surrounding spaces are trimmed. A null, empty or non-numeric string throws, and the
			// catch turns every such input into 0B.
			return formatSize(Long.parseLong(size.trim()));
		} catch (Exception e) {
			return "0B";
		}
	}

	public static String formatFileSize(String size) {
		return formatSize(size);
	}
}
