/*
 * Gives static access to the application context and the app's storage directory path.
 */
package com.quaralia.frame.core.app;

import android.content.Context;

import java.io.File;

/**
 * 应用上下文与存储目录
 */
public class AppUtil {

    public static Context getApplicationContext() {
        return EpointBaseApplication.getInstance();
    }

    /**
     * 应用在外部存储上的目录（不可用时为内部files目录），末尾不带"/"
     */
    public static String getStoragePath() {
        Context context = getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
