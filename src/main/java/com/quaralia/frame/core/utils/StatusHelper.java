package com.quaralia.frame.core.utils;

import android.content.Context;

import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.MessageSender;

/**
 * Reports the IM online state ("1" online) to the chat server over MQTT (users.login).
 */
public class StatusHelper {

	public static void updateStatus(String status, String flag, Context context) {
		if ("1".equals(status)) {
			if (FrmMqttService.isConnected()) {
				new MessageSender(context).sendLoginMessage();
			} else {
				FrmMqttService.start(context);
			}
		}
	}
}
