package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.CallbackHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 上传待办的签批文件（attachGuid, path, name），全部成功返回true
 */
public class UploadFileTask extends CallbackHolder {

	public List<HashMap<String, Object>> attachments;
	public String messageGuid;
	public String fileType;

	public UploadFileTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		return UploadAttachTask.upload(attachments, messageGuid, "", fileType);
	}

}
