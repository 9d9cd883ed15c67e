package com.quaralia.frame.core.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one byte range of a file into a shared target file, writing at the range's own offset,
 * and stops early once the manager's cancelled flag is set.
 */
public class DownloadThread extends Thread {
	private URL url;
	private int startPosition;
	private int endPosition;
	private int currentPosition;
	private File targetFile;
	private int downloadedBytes = 0;
	
	private boolean finished = false;
	private boolean failed = false;
	private String errorMessage;

	public boolean started;

	public FileDownloader manager;
	
	public boolean isFinished() {
		return finished;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}

	public DownloadThread(URL url, File saveFile, int startPosition,
			int endPosition, FileDownloader manager) {
		this.url = url;
		this.targetFile = saveFile;
		this.startPosition = startPosition;
		this.currentPosition = startPosition;
		this.endPosition = endPosition;
		this.manager = manager;
	}

	/**
	 * Tries a ranged request first. Any exception from it falls back to fetching the whole file,
	 * and exceptions from that fallback are only printed.
	 */
	@Override
	public void run() {
		try {
			downloadRange();
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
				downloadFull();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}
	
	private void downloadFull() throws IOException{
		started = true;

		byte[] buffer = new byte[1024];
		int len;

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setAllowUserInteraction(true); 
		
		Log.i("alex", "startPosition="+startPosition+"endPosition="+endPosition);
		
		RandomAccessFile targetRandomAccessFile = new RandomAccessFile(
				targetFile, "rw");
		// A full download always writes from the start of the file, whatever startPosition is.
		targetRandomAccessFile.seek(0);
		int responseCode = conn.getResponseCode();
		Log.i("alex", "getResponseCode="+responseCode);
		if (responseCode==HttpURLConnection.HTTP_OK)
		{
			InputStream is = new BufferedInputStream(conn.getInputStream());
			while ((len = is.read(buffer, 0, 1024)) != -1) {
				targetRandomAccessFile.write(buffer, 0, len);

				downloadedBytes += len;	
				if (manager.cancelled) {
					Log.i("alex","FileThread cancelDownload");
					
					conn.disconnect();
					break;
				}
			}
			finished = true;
				
			is.close();
			targetRandomAccessFile.close();
		}
		else
		{
			targetRandomAccessFile.close();
			failed = true;
			errorMessage = "下载中断，服务器ResponseCode=" + responseCode;
		} 
		Log.i("alex", "downloadSize="+downloadedBytes+"endPosition="+endPosition);
	}
	
	private void downloadRange() throws IOException{  
		byte[] buffer = new byte[1024];
		int len;

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setAllowUserInteraction(true); 

		// HTTP byte ranges include both ends, so "bytes=0-99" asks for 100 bytes.
		conn.setRequestProperty("Range", "bytes=" + startPosition + "-"
				+ endPosition);

		Log.i("alex", "startPosition="+startPosition+"endPosition="+endPosition);
		
		RandomAccessFile targetRandomAccessFile = new RandomAccessFile(
				targetFile, "rw");
		targetRandomAccessFile.seek(startPosition); 
		
		int responseCode = conn.getResponseCode();
		Log.i("alex", "getResponseCode="+responseCode);
		if (responseCode==HttpURLConnection.HTTP_OK)
		{
			// server ignored the range request, fetch the whole file instead
			targetRandomAccessFile.close();
			conn.disconnect();
			downloadFull();
			return;
		}
		else if (responseCode==HttpURLConnection.HTTP_PARTIAL)
		{
			InputStream is = new BufferedInputStream(conn.getInputStream());
			// The loop stops once currentPosition passes endPosition (the last byte of the range is
			// written), but the last read may run past it.
			while (currentPosition <= endPosition && (len = is.read(buffer, 0, 1024)) != -1) {
				targetRandomAccessFile.write(buffer, 0, len);
				currentPosition += len;
				// Counts only the bytes up to and including endPosition. For start 0, end 99 and
				// one 1024-byte read: 1024 - (1024 - 99) + 1 = 100.
				if (currentPosition > endPosition) {
					downloadedBytes += len - (currentPosition - endPosition) + 1;
				} else {
					downloadedBytes += len;
				}	
				
				if (manager.cancelled) {
					Log.i("alex","FileThread cancelDownload");
					
					conn.disconnect();
					break;
				}
			}
			
			// The range is complete when downloadedBytes equals end - start + 1. An endPosition
			// equal to the limit computed from FileDownloader.sizeLimitGb also counts as
			// finished.
			if (endPosition - startPosition == downloadedBytes - 1 || endPosition == (FileDownloader.sizeLimitGb * 1024 * 1024 * 1024))
			{
				finished = true;
				Log.i("alex","FileThread finished---------------------");
			}else{
				Log.i("alex","FileThread break---------------------");
			}
			is.close();
			targetRandomAccessFile.close();
		
		}
		else
		{
			targetRandomAccessFile.close();
			failed = true;
			errorMessage = "下载中断，服务器ResponseCode=" + responseCode;
		} 
		Log.i("alex", "downloadSize="+downloadedBytes+"endPosition="+endPosition);
	}
}
