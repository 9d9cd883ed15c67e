/*
 * Downloads a file with a progress dialog on screen. start() builds the dialog and posts showing
 * it to the main looper, then reads the URL on a worker thread. Progress updates and the final
 * dismissal are posted back to the main thread as tasks that receive this object. The
 * package-visible fields are the state those tasks share.
 */
package com.quaralia.frame.core.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into savePath under a cancelable progress dialog; when done the file is opened
 * (DismissTask), on cancel it is deleted.
 */
public class DownloadDialog {
	ProgressDialog dialog;
	boolean cancelled;
	String savePath;
	Context context;
	/**
	 * Total bytes written so far. It grows with every chunk.
	 */
	long progress;
	private String url;
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadDialog(Activity activity, String url, String savePath) {
		this.context = activity;
		this.url = url;
		this.savePath = savePath;
	}

	public void start() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar runs from 0 to 100.
		dialog.setMax(100);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogCancelListener(this));
		handler.post(new ProgressShowTask(this));
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The content length is -1 when unknown, and then no progress updates are posted.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(savePath);
			byte[] buffer = new byte[8192];
			int len;
			// The cancel flag is checked between 8 KB chunks, so a cancel stops after the current
			// chunk.
			while (!cancelled && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				progress += len;
				if (total > 0) {
					handler.post(new ProgressUpdateTask(this, total));
				}
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure sets the same flag as a user cancel.
			cancelled = true;
		}
		// Posted after success, cancel or failure alike.
		handler.post(new DismissTask(this));
	}
}
