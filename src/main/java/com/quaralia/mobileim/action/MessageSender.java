/*
 * Builds JSON command strings from fixed templates, publishes them through the shared MQTT client
 * to one server topic, and tells the UI about changes by broadcasting intents with
 * UIDataReceiver.ACTION. Chat, file-transfer and super-object sends pick a template by chattype:
 * "1" is group, "2" is room, and anything else is single chat. Receipts, login and logout have
 * their own templates. Text placed in quoted template slots goes through escape, so quotes,
 * backslashes and newlines become JSON escapes, while ids and times are inserted as they are.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonPrimitive;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.data.UserSession;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mqtt.MqttConnection;
import com.quaralia.mqtt.TopicMessage;

/**
 * 功能：mqtt消息发送
 */
public class MessageSender {
	/**
	 * Used only to send broadcasts, and every intent built in this class carries the
	 * UIDataReceiver.ACTION action.
	 */
	private Context context;
	// 单聊发送消息
	private String chatMsgTemplate = "{\"chat\":{\"sendmessage\":{\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 单聊发送文件
	private String fileTransTemplate = "{\"filetrans\":{\"sendfile\":{\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 单聊发送超对象文件
	private String uploadObjectTemplate = "{\"chat\":{\"uploadsuperobject\":{\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 群聊发送消息
	private String groupChatTemplate = "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 群聊发送文件
	private String groupFileTemplate = "{\"groupsharefiles\":{\"uploadfile\":{\"groupid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";
	// 群聊发送超对象文件
	private String groupUploadObjectTemplate = "{\"groupchat\":{\"uploadsuperobject\":{\"groupid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 群组聊天消息
	private String roomChatTemplate = "{\"roomchat\":{\"sendmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	// 群组聊天文件
	private String roomFileTemplate = "{\"roomsharefiles\":{\"uploadfile\":{\"roomid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";
	// 群组聊天超对象
	private String roomUploadObjectTemplate = "{\"roomchat\":{\"uploadsuperobject\":{\"roomid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";
	// mqtt 退出
	private String logoutTemplate = "{\"users\":{\"logout\":{\"userid\":\"%s\",\"devicetype\":\"2\"}}}";
	// mqtt 登录
	private String loginTemplate = "{\"users\":{\"login\":{\"userid\":\"%s\",\"devicetype\":\"2\"}}}";
	// 发送给对端的回执
	private String chatReportTemplate = "{\"chat\":{\"reportmessage\":{\"id\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\",\"ack\":\"%s\"}}}";
	// 群聊回执
	private String groupReportTemplate = "{\"groupchat\":{\"reportmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";
	// 群组聊天回执信息
	private String roomReportTemplate = "{\"roomchat\":{\"reportmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";
	// 文件回执
	private String fileReportTemplate = "{\"filetrans\":{\"reportfile\":{\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";

	public MessageSender(Context context) {
		this.context = context;
	}

	/**
	 * 功能：发送聊天消息
	 *
	 * @参数 @param type 发送类型 0:消息 1:文件消息 2:文件传输 3:超对象
	 */
	public void sendChatMessage(IMChatMsgModel model, int type) {
		MqttConnection mqtt = FrmMqttService.getClient();
		// 连接断开 修改数据库 吐丝
		if (!FrmMqttService.isConnected() || mqtt == null) {
			// When the client is missing or disconnected nothing is published: issend "0" is
			// stored and then broadcast with the sender id, so the UI can show the failure.
			model.issend = "0";
			ChatDataStore.updateSendState(model.issend, model.msgid);
			// 广播提示发送失败
			broadcastFileState(model.sender_userid, model.issend, model.msgid);
			return;
		}
		String sendChat = "";
		String chattype = model.chattype;
		switch (type) {
			// 发送消息
			case 0:
				// The group and room templates take receiver_userid first, as the group or room
				// id, while the single-chat template starts with msgid, so the argument order
				// differs between the branches.
				sendChat = "1".equals(chattype) ? String.format(groupChatTemplate, model.receiver_userid, model.msgid, escape(model.content), model.sender_userid, model.sendtime)
						: "2".equals(chattype) ? String.format(roomChatTemplate, model.receiver_userid, model.msgid, escape(model.content), model.sender_userid, model.sendtime)
						: String.format(chatMsgTemplate, model.msgid, escape(model.content), model.sender_userid, model.receiver_userid, model.sendtime);
				break;
			// 发送文件消息
			case 1:
				// 文件名加上标签作为消息内容
				String content = escape(MessageMarkers.Tags.FILE_START + buildFileName(model) + MessageMarkers.Tags.FILE_END);
				sendChat = "1".equals(chattype) ? String.format(groupChatTemplate, model.receiver_userid, model.msgid, content, model.sender_userid, model.sendtime)
						: "2".equals(chattype) ? String.format(roomChatTemplate, model.receiver_userid, model.msgid, content, model.sender_userid, model.sendtime)
						: String.format(chatMsgTemplate, model.msgid, content, model.sender_userid, model.receiver_userid, model.sendtime);
				break;
			case 2:
				// 发送文件传输
				String realContent = buildFileName(model);
				// Only the part after the last '/' is kept as the name that gets sent.
				String realTmpName = realContent.substring(realContent.lastIndexOf("/") + 1);
				String realName = realTmpName;
				if (!TextUtils.isEmpty(model.duration)) {
					// A non-empty duration is put in front of the extension, so the name a.amr
					// with duration 12 becomes a_12.amr.
					realName = realTmpName.substring(0, realTmpName.lastIndexOf(".")) + "_" + model.duration + realTmpName.substring(realTmpName.lastIndexOf("."));
				}
				// The text between the first ']' and the last '[' of content is swapped for the
				// new name and the markers around it stay: X]dir/a.amr[Y becomes X]a_12.amr[Y
				// before escaping.
				String fileContent = escape(model.content.replace(model.content.substring(model.content.indexOf("]") + 1, model.content.lastIndexOf("[")), realName));
				sendChat = "1".equals(chattype) ? String.format(groupFileTemplate, model.receiver_userid, model.msgid, fileContent, model.filesize, model.sender_userid, model.sendtime)
						: "2".equals(chattype) ? String.format(roomFileTemplate, model.receiver_userid, model.msgid, fileContent, model.filesize, model.sender_userid, model.sendtime)
						: String.format(fileTransTemplate, model.msgid, fileContent, model.filesize, model.sender_userid, model.receiver_userid, model.sendtime);
				break;
			case 3:
				// 发送超对象
				String objectName = buildFileName(model);
				// Does the same marker-preserving swap as case 2, but uses the buildFileName
				// result directly and adds no duration.
				String msgcontent = escape(model.content.replace(model.content.substring(model.content.indexOf("]") + 1, model.content.lastIndexOf("[")), objectName));
				sendChat = "1".equals(chattype) ? String.format(groupUploadObjectTemplate, model.receiver_userid, model.msgid, msgcontent, model.sender_userid, model.sendtime)
						: "2".equals(chattype) ? String.format(roomUploadObjectTemplate, model.receiver_userid, model.msgid, msgcontent, model.sender_userid, model.sendtime)
						: String.format(uploadObjectTemplate, model.msgid, msgcontent, model.sender_userid, model.receiver_userid, model.sendtime);
				break;
		}
		try {
			// If the publish fails, the error is only logged and the stored send state is left
			// unchanged.
			TopicMessage msg = new TopicMessage("EpointMsgServerTopic", sendChat);
			mqtt.publish(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：内容按JSON字符串转义(引号、反斜杠、换行等)
	 */
	static String escape(String text) {
		// JsonPrimitive.toString gives the text as a quoted JSON string, and dropping the first
		// and last character leaves the escaped body for the quoted %s slots; for example, say
		// "hi" becomes say \"hi\".
		String quoted = new JsonPrimitive(text).toString();
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * 功能：发送回执
	 *
	 * @参数 @param userid 当前用户
	 * @参数 @param state 回执状态
	 */
	public void sendReportMessage(IMChatMsgModel model, String userid, String state) {
		MqttConnection mqtt = FrmMqttService.getClient();
		// Here a missing or disconnected client just skips the receipt and changes no state, and
		// publish exceptions are not caught.
		if (mqtt == null || !mqtt.isConnected()) {
			return;
		}
		String msgInfo = buildReportContent(model, userid, state);
		TopicMessage msg = new TopicMessage("EpointMsgServerTopic", msgInfo);
		mqtt.publish(msg);
	}

	/**
	 * 功能：通用回执消息
	 */
	public String buildReportContent(IMChatMsgModel model, String userid, String state) {
		String receipt = "";
		// 单聊 消息发送者,如果是自己，发送已读回执
		if (model.sender_userid.equals(userid) && "1".equals(state) && model.chattype.equals("0")) {
			state = "3";
		}
		// Group and room receipts carry the current userid instead of the sender, and a chattype
		// that matches no case returns an empty string.
		switch (model.chattype) {
			// 单聊
			case "0":
				receipt = String.format(chatReportTemplate, model.msgid, model.sender_userid, model.receiver_userid, model.sendtime, state);
				break;
			// 群聊
			case "1":
				receipt = String.format(groupReportTemplate, model.receiver_userid, model.msgid, userid, state);
				break;
			// 群组聊天
			case "2":
				receipt = String.format(roomReportTemplate, model.receiver_userid, model.msgid, userid, state);
				break;
		}
		return receipt;
	}

	/**
	 * 功能：发送文件回执
	 *
	 * @参数 @param id 文件id
	 * @参数 @param sender 发送人
	 */
	public void sendFileReport(String id, String sender) {
		MqttConnection mqtt = FrmMqttService.getClient();
		if (mqtt == null || !mqtt.isConnected()) {
			return;
		}
		String userid = UserSession.getUserId();
		// The ack is "3" when the current user sent the file and "1" otherwise, and the sender id
		// fills the template's userid slot.
		String state = "3";
		// 如果回执不是自己发给自己的 1 已接收
		if (!userid.equals(sender)) {
			state = "1";
		}
		String fileReport = String.format(fileReportTemplate, id, sender, state);
		TopicMessage msg = new TopicMessage("EpointMsgServerTopic", fileReport);
		mqtt.publish(msg);
	}

	/**
	 * 功能：登录消息
	 */
	public void sendLoginMessage() {
		String userid = UserSession.getUserId();
		if (TextUtils.isEmpty(userid)) {
			return;
		}
		// 拼接登录
		String sendLogin = String.format(loginTemplate, userid);
		try {
			TopicMessage msg = new TopicMessage("EpointMsgServerTopic", sendLogin);
			MqttConnection mqtt = FrmMqttService.getClient();
			// A null client or a failed publish ends in the catch block, which only prints the
			// trace.
			mqtt.publish(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：退出消息
	 */
	public void sendLogoutMessage() {
		MqttConnection mqtt = FrmMqttService.getClient();
		if (mqtt == null || !mqtt.isConnected()) {
			return;
		}
		mqtt.publish(new TopicMessage("EpointMsgServerTopic", String.format(logoutTemplate, UserSession.getUserId())));
	}

	/**
	 * 功能：发送状态
	 */
	public void broadcastSendState(String msgId, String type) {
		// A type "0" message is marked "2" and any other type "0". The database is written before
		// the broadcast, so a receiver that reloads from ChatDataStore sees the new state.
		String sendState = "0".equals(type) ? "2" : "0";
		ChatDataStore.updateSendState(sendState, msgId);
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		intent.putExtra("msgId", msgId);
		intent.putExtra("sendState", sendState);
		context.sendBroadcast(intent);
	}

	/**
	 * 功能：广播消息id
	 */
	public void broadcastMessageId(int id) {
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * 功能：mqtt状态
	 */
	public void broadcastMqttState(boolean state) {
		String mqttState;
		if (state) {
			// Connected maps to "02" and disconnected to "01" under the MQTTSTATE extra.
			mqttState = "02";
		} else {
			mqttState = "01";
		}
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		intent.putExtra("MQTTSTATE", mqttState);
		context.sendBroadcast(intent);
	}

	/**
	 * 功能：群聊启用，停用广播,发送系统状态到通讯录
	 */
	public void broadcastGroupNotification(String groupId, String notifyFlag, String type) {
		// The group name is read before updateGroupState runs and is broadcast together with the
		// flag, the id and the type.
		String groupName = ChatDataStore.getGroupName(groupId, type);
		// 更新状态数据库
		ChatDataStore.updateGroupState(groupId, type);
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		intent.putExtra("NOTIFI_REFLAG", notifyFlag);
		intent.putExtra("groupid", groupId);
		intent.putExtra("groupname", groupName);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	/**
	 * 功能：发送状态
	 */
	public void broadcastFileState(String userId, String sendState, String msgId) {
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		intent.putExtra("sendState", sendState);
		// The user id is sent under the fromSequenceId key.
		intent.putExtra("fromSequenceId", userId);
		intent.putExtra("msgId", msgId);
		context.sendBroadcast(intent);
	}

	public void broadcastMessage(IMChatMsgModel entity) {
		Intent intent = new Intent();
		intent.setAction(UIDataReceiver.ACTION);
		// IMChatMsgModel must be Serializable or Parcelable for this putExtra overload to apply.
		intent.putExtra("entity", entity);
		context.sendBroadcast(intent);
	}

	/**
	 * 功能：超对象名字，去掉标签
	 */
	public String buildFileName(IMChatMsgModel model) {
		// All file, image, voice and object marker tags are removed before the name is taken, so
		// tagged content yields the bare path.
		String content = model.content.replace(MessageMarkers.Tags.FILE_START, "").replace(MessageMarkers.Tags.FILE_END, "").replace(MessageMarkers.Tags.IMAGE_START, "").replace(MessageMarkers.Tags.IMAGE_END, "").replace(MessageMarkers.Tags.VOICE_START, "").replace(MessageMarkers.Tags.VOICE_END, "").replace(MessageMarkers.Tags.OBJECT_START, "").replace(MessageMarkers.Tags.OBJECT_END, "");
		// 拆分字符串
		String fileName = content.substring(content.lastIndexOf("/") + 1);
		// The split point is the last '.', or the end of the name when there is none, so end holds
		// the extension with its dot or is empty. For message type "0", '-' plus the msgid without
		// dashes goes before the extension: dir/report.pdf with msgid ab-cd gives report-abcd.pdf,
		// and notes gives notes-abcd. Other types keep report.pdf.
		int firstIndex = -1;
		if (fileName.contains(".")) {
			firstIndex = fileName.lastIndexOf(".");
		} else {
			firstIndex = fileName.length();
		}
		String start = fileName.substring(0, firstIndex);
		String end = fileName.substring(firstIndex);
		// 拼接文件名 分段拼接 保证扩展名正确
		return "0".equals(model.msgtype) ? start + "-" + model.msgid.replace("-", "") + end : start + end;
	}

}
