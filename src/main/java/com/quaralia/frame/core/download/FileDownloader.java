package com.quaralia.frame.core.download;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file with DownloadThreads, one per byte range, into saveFile.
 */
public class FileDownloader {

	/**
	 * Largest size (GB) fetched when the server gives no length.
	 */
	public static int sizeLimitGb = 1;

	public volatile boolean cancelled;

	private URL url;
	private File saveFile;
	private int length;
	private DownloadThread[] threads;

	public FileDownloader(String url, File saveFile) throws IOException {
		this.url = new URL(url);
		this.saveFile = saveFile;
	}

	/**
	 * Asks for the length and starts the threads: three ranges from 1 MB on, else one.
	 */
	public int start() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("HEAD");
		length = conn.getContentLength();
		conn.disconnect();
		int count = length >= 1024 * 1024 ? 3 : 1;
		int end = length > 0 ? length - 1 : sizeLimitGb * 1024 * 1024 * 1024;
		int block = (end + 1) / count;
		threads = new DownloadThread[count];
		for (int i = 0; i < count; i++) {
			threads[i] = new DownloadThread(url, saveFile, i * block, i == count - 1 ? end : (i + 1) * block - 1, this);
			threads[i].start();
		}
		return length;
	}

	public int getLength() {
		return length;
	}

	public int getDownloadedBytes() {
		int sum = 0;
		for (DownloadThread thread : threads) {
			sum += thread.getDownloadedBytes();
		}
		return length > 0 ? Math.min(sum, length) : sum;
	}

	public boolean isFinished() {
		for (DownloadThread thread : threads) {
			if (!thread.isFinished()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first failed range's message, or null; a range that died on an exception counts too.
	 */
	public String getError() {
		for (DownloadThread thread : threads) {
			if (thread.isFailed()) {
				return thread.getErrorMessage();
			}
			if (!thread.isAlive() && !thread.isFinished()) {
				return "下载中断";
			}
		}
		return null;
	}
}
