/*
 * A plain record of one download, filled partly by the caller and partly by DownloadManager. The
 * extension sets are lowercase names without a dot, for sorting a file into office, photo, music
 * or video. status moves from 1 to 2 while downloading, and ends at 3 or 4.
 */
package com.quaralia.frame.core.download;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One download (a Frame_DownLoad record). status: 1 waiting, 2 downloading, 3 stopped or failed,
 * 4 done.
 */
public class DownloadTask {

	public static final Set<String> OFFICE_EXTENSIONS = new HashSet<String>(
			Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "aip"));
	public static final Set<String> PHOTO_EXTENSIONS = new HashSet<String>(
			Arrays.asList("jpg", "jpeg", "png", "gif", "bmp"));
	public static final Set<String> MUSIC_EXTENSIONS = new HashSet<String>(
			Arrays.asList("mp3", "wav", "amr", "aac", "wma", "ogg"));
	public static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(
			Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "wmv", "flv"));

	/**
	 * An id of 0 or less means none has been assigned yet, so addTask gives it one.
	 */
	public long id;
	public int status;
	public String type;
	public String fileSize;
	/**
	 * Set by addTask to fileDir + "/" + name.
	 */
	public String localPath;
	public String name;
	public String url;
	public String fileDir;
	public String fileType;
	public String filePath;
}
