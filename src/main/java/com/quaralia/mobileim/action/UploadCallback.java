package com.quaralia.mobileim.action;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.mobileim.data.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.DownloadRecordManager;

/**
 * 功能：上传回调
 */
final class UploadCallback implements DownloadListener {
	final IMChatMsgModel model;
	final MessageSender sender;
	final Context context;
	final DownloadTask callback;

	UploadCallback(IMChatMsgModel model, MessageSender sender, Context context, DownloadTask callback) {
		this.model = model;
		this.sender = sender;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onStart(long downloadId, int fileLength) {
		String msgId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(msgId)) {
			return;
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			ChatDataStore.updateFileStateById(msgId, "4");
		} else {
			// 修改发送状态
			ChatDataStore.updateFileStateByMsgId(model.msgid, "4");
		}
		model.filestate = "4";
		sender.broadcastMessageId(Integer.parseInt(msgId));
	}

	@Override
	public void onFinish(long downloadId, String localPath) {
		String msgId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(msgId)) {
			return;
		}
		// 文件上传传输数据库
		if (FileTransferHelper.isFileTransfer(model.content)) {
			DownloadRecordManager manager = new DownloadRecordManager(context);
			callback.id = downloadId;
			callback.status = 4;
			callback.localPath = localPath;
			callback.fileType = manager.getFileType(callback.filePath);
			manager.saveTask(callback);
			if ("0".equals(model.chattype)) {
				// 单聊文件接收方发送回执
				sender.sendFileReport(model.msgid, model.sender_userid);
			}
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			// 修改发送状态
			ChatDataStore.updateFileStateById(msgId, "3");
		} else {
			// 修改发送状态
			ChatDataStore.updateFileStateByMsgId(model.msgid, "3");
		}
		model.filestate = "3";
		sender.broadcastMessageId(Integer.parseInt(msgId));
		ConfigStore.remove(downloadId + "");
	}

	@Override
	public void onPause(long downloadId) {

	}

	@Override
	public void onError(long downloadId, String msg) {
		String msgId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(msgId)) {
			return;
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			ChatDataStore.updateFileStateById(msgId, "2");
		} else {
			// 发送失败存数据库
			ChatDataStore.updateFileStateByMsgId(model.msgid, "2");
		}
		model.filestate = "2";
		sender.broadcastMessageId(Integer.parseInt(msgId));
		ConfigStore.remove(downloadId + "");
	}

	@Override
	public void onPercent(long downloadId, int percent, int totallength) {
	}
}
