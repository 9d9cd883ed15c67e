package com.quaralia.frame.core.download;

/**
 * Progress of the downloads of DownloadManager, by task id (called on the main thread).
 */
public interface DownloadListener {

	public void onStart(long id, int length);

	public void onFinish(long id, String localPath);

	public void onPause(long id);

	public void onError(long id, String msg);

	public void onPercent(long id, int finished, int total);
}
