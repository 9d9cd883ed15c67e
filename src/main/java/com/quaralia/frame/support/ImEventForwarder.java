/*
 * Receives IM listener events and hands each one to ImEventDispatcher. Only an incoming message
 * does more: it first shows a push notification with the same title and content.
 */
package com.quaralia.frame.support;

import com.quaralia.listener.ImEventListener;
import com.quaralia.mobileim.action.ImEventDispatcher;
import com.quaralia.mobileoa.action.MessagePushHelper;

public class ImEventForwarder implements ImEventListener {

	@Override
	public void onMessage(String title, String content) {
		// 显示推送通知
		MessagePushHelper.showPushNotification(title, content);

		// Runs after the notification, through the dispatcher's shared instance; the other events
		// go through its static handlers instead.
		ImEventDispatcher.getInstance().notifyMessage(title, content);
	}

	@Override
	public void onOtherLogin(String actionType, String guid) {
		ImEventDispatcher.handleOtherLogin(actionType, guid);
	}

	@Override
	public void onOnlineLogin(String actionType, String guid) {
		ImEventDispatcher.handleOnlineLogin(actionType, guid);
	}

	@Override
	public void onError(Throwable t) {
		ImEventDispatcher.handleError(t);
	}

	@Override
	public void onUserReady() {
		ImEventDispatcher.handleUserReady();
	}

}
