/*
 * Thin wrappers that launch PhotoSelector with fixed request codes and report a file's length;
 * callers must match code 0 or 1 in onActivityResult.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;

import com.quaralia.frame.core.utils.PhotoSelector;

import java.io.File;

/**
 * 拍照（请求码0）、从相册选图（请求码1）与文件大小
 */
public class MediaAction {

    public static void takePhoto(Activity activity, File target) {
        PhotoSelector.startCamera(activity, target, 0);
    }

    public static void pickPhoto(Activity activity) {
        new PhotoSelector().pickPhoto(activity, 1);
    }

    public static long getFileSize(File file) {
        // File.length returns 0 for a file that does not exist.
        return file.length();
    }
}
