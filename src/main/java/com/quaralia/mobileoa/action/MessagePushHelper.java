/*
 * Builds and posts a system notification for a pushed XML message, filtered by topic, by the
 * notify setting and by the user Guid inside the message. The message Type picks the title, icon
 * and target screen. Sound and vibration come from the push settings that loadPushSettings reads
 * from ConfigStore. Settings are stored inverted, with "1" meaning off, and savePushSetting writes
 * the same encoding, so the two must stay in step.
 */
package com.quaralia.mobileoa.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.actys.MainActivity;

/**
 * 推送消息Helper
 */
public class MessagePushHelper {
	// 消息顺序ID
	private static int	notificationId	= 0xA;

	/**
	 * Returns early unless the topic matches the expected one and notifications are enabled. It
	 * then also returns unless the message's UserGuid equals the current user's; only then is
	 * anything built.
	 */
	public static void showPushNotification(String topic, String message) {
		MOASetMessagePushModel settings = loadPushSettings();
		// 是否开启通知
		if (!(topic.equals("EpointAllClientTopic") && settings.isNotifyEnable())) {
			return;
		}
		// 消息包含的用户Guid
		String userGuidOfMsg = XmlUtil.getTagTextWithoutCData(message, "UserGuid");
		// 当前用户Guid
		String currentUserGuid = MOABaseInfo.getUserGuid();
		// 不是推送给当前用户的信息
		if (!userGuidOfMsg.equals(currentUserGuid)) {
			return;
		}
		// 消息类型 1=待办 2=新邮件 3=邮件反馈
		String msgType = XmlUtil.getTagTextWithoutCData(message, "Type");
		// 通知内容
		String content = XmlUtil.getTagTextWithoutCData(message, "Content");
		// 通知邮件的guid
		String mailGuid = XmlUtil.getTagTextWithoutCData(message, "MessageGuid");
		// 通知notify
		Context app = AppUtil.getApplicationContext();
		// 标题
		String contentTitle = "新消息";
		int iconResId = R.drawable.ico_notification_alert;

		Intent notificationIntent = new Intent();
		// A fresh action per call keeps each Intent distinct. With the same request code 3 and
		// flags 0, a matching Intent would reuse the earlier PendingIntent with its old extras, so
		// a later mail notification could open an earlier MAILGUID.
		notificationIntent.setAction(System.currentTimeMillis() + "");

		// Type 1 opens the main screen with the to-do icon. Types 2 and 3 open mail detail with
		// the mail Guid. Any other type keeps the generic title and alert icon and sets no target
		// class.
		if ("1".equals(msgType)) {
			notificationIntent.setClass(app, MainActivity.class);
			iconResId = R.drawable.ico_notification_todo;
			contentTitle = "待办事宜";
		} else if ("2".equals(msgType) || "3".equals(msgType)) {
			contentTitle = "2".equals(msgType) ? "新邮件" : "邮件反馈";
			iconResId = "2".equals(msgType) ? R.drawable.ico_notification_mail : R.drawable.ico_notification_reply;

			notificationIntent.setClass(app, MOAMailDetailActivity.class);
			notificationIntent.putExtra("MAILGUID", mailGuid);
		}
		// 使用消息通知管理器
		NotificationManager notificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 获取PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(app, 3, notificationIntent, 0);
		// 创建Notification的建造类
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Needed on Android O and later, where notifications must name a registered channel.
			// Registering the same channel id on every call is allowed.
			notificationManager.createNotificationChannel(new NotificationChannel("moa_push", "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "moa_push");
		// 设置标题 自动取消
		builder.setAutoCancel(true).setContentTitle(contentTitle)
				.setContentIntent(contentIntent)
				.setContentText(content)// 通知显示的文字
				.setTicker(contentTitle).setWhen(System.currentTimeMillis()) // 设置通知栏显示时间点
				.setSmallIcon(iconResId) // 状态栏显示的小图标
				.setLargeIcon(BitmapFactory.decodeResource(app.getResources(), iconResId)); // 下拉的大图标

		// 创建Notification
		Notification notification = builder.build();
		// 配置提示规则
		if (settings.isSoundEnable() && settings.isVibaEnable()) {
			// Sound plus vibration maps to DEFAULT_ALL. With both off, none of these branches runs
			// and defaults stay as the builder produced them.
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (settings.isSoundEnable() && !settings.isVibaEnable()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (settings.isVibaEnable() && !settings.isSoundEnable()) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		// 点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 发送通知
		notificationManager.notify(notificationId, notification);
		// Incremented after each post, starting at 10, so each notification gets its own id and
		// does not replace the previous one.
		notificationId++;
	}

	/**
	 * 从缓存中读取推送设置
	 * 
	 * @return 推送设置
	 */
	public static MOASetMessagePushModel loadPushSettings() {
		MOASetMessagePushModel settings = new MOASetMessagePushModel();
		// A stored "1" means disabled; any other stored value counts as enabled. The same rule
		// applies to all four settings.
		settings.setNotifyEnable(!ConfigStore.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY").equals("1"));
		settings.setSoundEnable(!ConfigStore.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND").equals("1"));
		settings.setVibaEnable(!ConfigStore.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_VIBA").equals("1"));
		settings.setMicroBackEnable(!ConfigStore.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE")
				.equals("1"));
		return settings;
	}

	/**
	 * 保存设置
	 */
	public static void savePushSetting(String settingkey, boolean val) {
		// Inverted encoding: true stores "0" and false stores "1", matching how loadPushSettings
		// reads it. The key must be one of the four keys read there for the change to take effect.
		ConfigStore.setConfigValue(settingkey, !val ? "1" : "0");
	}
}
