package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;

//文件共享设置
//参数：
//①UserGuid  用户Guid
//② FileGuid    文件Guid
//③ FileType   目录类型
//④ FromDateTime   开始时间
//⑤ ToDateTime   结束时间
//⑥ UserGuidList   人员集合
//⑦ RoleGuidList  角色集合
//⑧  OuGuidList          组织集合
public class NetHardDiskShareSettingTask extends CallbackHolder {

	public String fileGuid="";
	public String fileType="";
	public String roleGuidList="";
	public String ouGuidList="";
	public String userGuidList="";
	public String fromDateTime = "";
	public String toDateTime="";
	
	public NetHardDiskShareSettingTask(int taskId, RefreshListener refreshListener) {
		super(taskId, refreshListener);
	}

	@Override
	public Object execute() {
		JsonObject jo = new JsonObject();
		jo.addProperty("UserGuid", ConfigStore.getConfigValue("MOA_KEY_UserGuid"));
		jo.addProperty("FileGuid", fileGuid);
		jo.addProperty("FileType", fileType);
		jo.addProperty("FromDateTime", fromDateTime);
		jo.addProperty("ToDateTime", toDateTime);
		jo.addProperty("UserGuidList", userGuidList);
		jo.addProperty("RoleGuidList", roleGuidList);
		jo.addProperty("OuGuidList", ouGuidList);
		return ContactPhotoUtils.request(jo, "NetHardDisk_SettingShare_V6");
	}
}
