/*
 * When ChatDataStore reports an unread count of zero, updateNotification cancels every
 * notification of this app, not only chat ones. Otherwise it leaves them all in place.
 */
package com.quaralia.frame.core.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.quaralia.mobileim.db.ChatDataStore;

/**
 * Chat notifications: gone once nothing is left unread.
 */
public class MessageNotifier {

	public static void updateNotification(String userId, String chattype, Context context) {
		if (ChatDataStore.getUnreadCount() == 0) {
			clearNotifications(context);
		}
	}

	public static void clearNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
