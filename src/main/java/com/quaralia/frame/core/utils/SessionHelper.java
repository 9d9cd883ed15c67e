/*
 * Chooses the chat backend after login from MOABaseInfo.isWxxEnable. A value of 1 starts
 * FrmMqttService; 2 logs in to the Hyphenate EMClient with the login id and password stored in
 * ConfigStore; any other value does nothing.
 */
package com.quaralia.frame.core.utils;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * After a login: chat mode 1 connects the MQTT chat service, mode 2 logs in to the IM cloud.
 */
public class SessionHelper {

	public static void initAfterLogin(Context context) {
		if (MOABaseInfo.isWxxEnable() == 1) {
			FrmMqttService.start(context);
		} else if (MOABaseInfo.isWxxEnable() == 2) {
			// The callbacks are empty, so neither success nor failure of the login is acted on
			// here.
			EMClient.getInstance().login(ConfigStore.getValue("MOA_KEY_LoginId"), ConfigStore.getValue("MOA_KEY_PSW"),
					new EMCallBack() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(int code, String error) {
						}

						@Override
						public void onProgress(int progress, String status) {
						}
					});
		}
	}
}
