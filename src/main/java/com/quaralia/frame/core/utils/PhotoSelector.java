/*
 * Starts camera capture or gallery picking with startActivityForResult, then turns the result back
 * into a file path. takePhoto needs setFolderPath to have been called first, and it records the
 * target in takenPhotoPath for getTakenPhotoPath to read once the camera returns. Gallery results
 * go through getPhotoPath instead.
 */
package com.quaralia.frame.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quaralia.frame.core.sort.FileOpener;

import java.io.File;

/**
 * Camera shot into folderPath, or a picture from the gallery.
 */
public class PhotoSelector {

	private String folderPath;
	private String takenPhotoPath;

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void takePhoto(Activity activity, int requestCode) {
		new File(folderPath).mkdirs();
		// The file is named by the current time in milliseconds, so each shot gets its own file
		// unless two start within the same millisecond.
		takenPhotoPath = new File(folderPath, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		startCamera(activity, new File(takenPhotoPath), requestCode);
	}

	/**
	 * Camera shot written into target, through the app's FileProvider.
	 */
	public static void startCamera(Activity activity, File target, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes to a content URI from the app's FileProvider, and the write-grant
		// flag lets it open that URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileOpener.contentUri(activity, target));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public String getTakenPhotoPath() {
		return takenPhotoPath;
	}

	/**
	 * File path of the picture the gallery returned.
	 */
	public String getPhotoPath(Activity activity, Intent data) {
		Uri uri = data.getData();
		// A file URI already holds the path. Otherwise the MediaStore DATA column is queried,
		// which yields null when the provider returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
