/*
 * Handles the progress events of one transfer task tied to a chat message, keeping the message's
 * file state the same in the database, in the model and in the UI. Each event looks up a row id
 * that ConfigStore holds under the download id, and does nothing when there is none. Start sets
 * state "4", finish sets "3" and error sets "2". Finish and error also remove the ConfigStore
 * entry, so later events for that id are ignored. On finish, file-transfer content is saved as a
 * download record, and in single chat a file receipt is also sent.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.DownloadRecordManager;

/**
 * 功能：上传回调
 */
final class UploadCallback implements DownloadListener {
	final IMChatMsgModel model;
	final MessageSender sender;
	final Context context;
	final DownloadTask task;

	UploadCallback(IMChatMsgModel model, MessageSender sender, Context context, DownloadTask task) {
		this.model = model;
		this.sender = sender;
		this.context = context;
		this.task = task;
	}

	@Override
	public void onStart(long downloadId, int fileLength) {
		String rowId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(rowId)) {
			return;
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			// Message type "0" is updated by the stored row id, and other types by msgid.
			ChatDataStore.updateFileStateById(rowId, "4");
		} else {
			// 修改发送状态
			ChatDataStore.updateFileStateByMsgId(model.msgid, "4");
		}
		model.filestate = "4";
		// The stored row id must be numeric text, because Integer.parseInt throws otherwise.
		sender.broadcastMessageId(Integer.parseInt(rowId));
	}

	@Override
	public void onFinish(long downloadId, String localPath) {
		String rowId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(rowId)) {
			return;
		}
		// 文件上传传输数据库
		if (FileTransferHelper.isFileTransfer(model.content)) {
			DownloadRecordManager manager = new DownloadRecordManager(context);
			task.id = downloadId;
			task.status = 4;
			task.localPath = localPath;
			task.fileType = manager.getFileType(task.filePath);
			manager.saveTask(task);
			if ("0".equals(model.chattype)) {
				// 单聊文件接收方发送回执
				sender.sendFileReport(model.msgid, model.sender_userid);
			}
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			// 修改发送状态
			ChatDataStore.updateFileStateById(rowId, "3");
		} else {
			// 修改发送状态
			ChatDataStore.updateFileStateByMsgId(model.msgid, "3");
		}
		model.filestate = "3";
		sender.broadcastMessageId(Integer.parseInt(rowId));
		ConfigStore.remove(downloadId + "");
	}

	@Override
	public void onPause(long downloadId) {

	}

	@Override
	public void onError(long downloadId, String msg) {
		String rowId = ConfigStore.getValue(downloadId + "");
		if (TextUtils.isEmpty(rowId)) {
			return;
		}
		if ("0".equals(model.msgtype))// 单聊
		{
			ChatDataStore.updateFileStateById(rowId, "2");
		} else {
			// 发送失败存数据库
			ChatDataStore.updateFileStateByMsgId(model.msgid, "2");
		}
		model.filestate = "2";
		sender.broadcastMessageId(Integer.parseInt(rowId));
		ConfigStore.remove(downloadId + "");
	}

	@Override
	public void onPercent(long downloadId, int percent, int totallength) {
	}
}
