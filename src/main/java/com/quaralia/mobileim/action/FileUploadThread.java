/*
 * Uploads one file on its own thread, then acts on the returned string: "0" publishes the chat
 * message through MessageSender.sendChatMessage, while any other result or an IOException marks
 * and broadcasts the send state through broadcastSendState.
 */
package com.quaralia.mobileim.action;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 功能：上传文件独立线程
 */
final class FileUploadThread extends Thread {
	final File file;
	final String url;
	final Map params;
	final IMChatMsgModel model;
	final MessageSender sender;

	FileUploadThread(String url, Map params, File file, MessageSender sender, IMChatMsgModel model) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.sender = sender;
		this.model = model;
	}

	public void run() {
		super.run();
		try {

			// 文件上传
			String ret = FileTransferHelper.uploadFile(url, params, file);
			// 上传成功 1文件传输发送，0超对象传送发送
			if ("0".equals(ret)) {
				// Message type "0" is sent as a super object (type 3), and every other message
				// type as a file transfer (type 2).
				sender.sendChatMessage(model, "0".equals(model.msgtype) ? 3 : 2);
			} else// 广播发送状态
			{
				sender.broadcastSendState(model.msgid, model.msgtype);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sender.broadcastSendState(model.msgid, model.msgtype);
		}
	}
}
