package com.quaralia.frame.core.utils;

import android.content.Context;

import com.quaralia.mobileim.db.ChatDataStore;

/**
 * The conversation on screen: its messages count as read.
 */
public class ChatState {

	public static void setActive(String chatId, String type, Context context) {
		ChatDataStore.markRead(type, chatId);
		MessageNotifier.updateNotification(chatId, type, context);
	}
}
