/*
 * On logout, cancels every notification this app has posted, then has ContactPhotoUtils clear its
 * photo cache. The activity serves as the context for both steps.
 */
package com.quaralia.frame.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.quaralia.mobileoa.action.ContactPhotoUtils;

/**
 * 退出登录时清理当前用户的通知与头像缓存
 */
public class LogoutHelper {

    public static void onLogout(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        ContactPhotoUtils.clearPhotoCache(activity);
    }
}
