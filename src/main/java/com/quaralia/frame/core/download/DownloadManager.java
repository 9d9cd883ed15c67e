/*
 * Coordinates background downloads for a single process-wide instance. addTask assigns an id and a
 * local path, then starts a thread that runs download(). download() keeps the FileDownloader in
 * running while it works, polls it, and writes each status change into the task's Frame_DownLoad
 * row. Listener events are queued on the main looper. cancelTask only sets a flag, which the
 * polling loop acts on.
 */
package com.quaralia.frame.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.frame.core.data.AppDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each added task on its own worker (FileDownloader) into task.fileDir/task.name, keeps
 * its Frame_DownLoad record up to date and tells the registered listeners on the main thread.
 */
public class DownloadManager {

	private static DownloadManager instance;
	/**
	 * The last id handed out. It is static and guarded by the class lock.
	 */
	private static long lastId;

	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	/**
	 * Maps task id to its active job. Both are guarded by this instance's lock.
	 */
	private final Map<Long, FileDownloader> running = new HashMap<Long, FileDownloader>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily, once per process.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void register(DownloadListener listener) {
		// Registering the same listener twice has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregister(DownloadListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isDownloading(long id) {
		return running.containsKey(id);
	}

	/**
	 * Gives a new task its id and local path at once (the caller saves the record next), then
	 * downloads in the background; recover downloads again over an existing file.
	 */
	public void addTask(final DownloadTask task, boolean recover) {
		// The class lock is used because lastId is static.
		synchronized (DownloadManager.class) {
			if (task.id <= 0L) {
				// For example, with lastId 1000 and a clock of 900, the id is 1001. Two tasks in
				// the same millisecond get consecutive ids.
				lastId = Math.max(lastId + 1, System.currentTimeMillis());
				task.id = lastId;
			}
		}
		if (isDownloading(task.id)) {
			return;
		}
		task.localPath = task.fileDir + "/" + task.name;
		task.status = 1;
		final File file = new File(task.localPath);
		// With recover, the old file is removed so the download starts from nothing.
		if (recover) {
			file.delete();
		}
		new Thread() {
			@Override
			public void run() {
				download(task, file);
			}
		}.start();
	}

	private void download(final DownloadTask task, File file) {
		final long id = task.id;
		FileDownloader job;
		try {
			job = new FileDownloader(task.url, file);
			// Put under the lock before start(), so cancelTask can already reach the job.
			synchronized (this) {
				running.put(id, job);
			}
			final int length = job.start();
			task.status = 2;
			// A length of 0 or less (unknown) is stored as an empty size.
			task.fileSize = length > 0 ? String.valueOf(length) : "";
			updateRecord(task);
			post(new Event() {
				void fire(DownloadListener l) {
					l.onStart(id, length);
				}
			});
			String error = null;
			// Polls every 200 ms, reporting progress each time. The loop stops on a cancel, on
			// completion, or on the first range error.
			while (!job.cancelled && !job.isFinished() && (error = job.getError()) == null) {
				Thread.sleep(200);
				final int done = job.getDownloadedBytes();
				post(new Event() {
					void fire(DownloadListener l) {
						l.onPercent(id, done, length);
					}
				});
			}
			// A cancel is checked before the error, so a cancelled download reports onPause even
			// if a range also failed.
			if (job.cancelled) {
				task.status = 3;
				updateRecord(task);
				post(new Event() {
					void fire(DownloadListener l) {
						l.onPause(id);
					}
				});
			} else if (error != null) {
				fail(task, error);
			} else {
				task.status = 4;
				// The final size is taken from the file on disk, not from the HEAD length.
				task.fileSize = String.valueOf(file.length());
				updateRecord(task);
				final String path = task.localPath;
				post(new Event() {
					void fire(DownloadListener l) {
						l.onFinish(id, path);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail(task, String.valueOf(e.getMessage()));
		}
		synchronized (this) {
			// Reached after success, pause and failure alike, so isDownloading turns false in
			// every case.
			running.remove(id);
		}
	}

	private void fail(DownloadTask task, final String msg) {
		final long id = task.id;
		// A failure uses the same status 3 as a pause; only the onError event tells the two apart.
		task.status = 3;
		updateRecord(task);
		post(new Event() {
			void fire(DownloadListener l) {
				l.onError(id, msg);
			}
		});
	}

	public synchronized void cancelTask(long id) {
		FileDownloader job = running.get(id);
		if (job != null) {
			job.cancelled = true;
		}
	}

	/**
	 * Writes status, size and path of the task into its Frame_DownLoad record.
	 */
	public void updateTask(DownloadTask task) {
		updateRecord(task);
	}

	private void updateRecord(DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put("Status", task.status);
		// The update changes an existing row only. If the record was never saved, no row is
		// affected.
		values.put("FileSize", task.fileSize == null ? "" : task.fileSize);
		values.put("LocalPath", task.localPath);
		AppDbHelper.getInstance().getWritableDatabase().update("Frame_DownLoad", values, "DownLoadId = ?",
				new String[] { String.valueOf(task.id) });
	}

	private abstract class Event {
		abstract void fire(DownloadListener l);
	}

	private void post(final Event event) {
		// The listener list is copied under the lock, so a listener can unregister itself during
		// its callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<DownloadListener> copy;
				synchronized (DownloadManager.this) {
					copy = new ArrayList<DownloadListener>(listeners);
				}
				for (DownloadListener l : copy) {
					event.fire(l);
				}
			}
		});
	}
}
