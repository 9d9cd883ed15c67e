/*
 * Drives the network disk screens of a MOABaseActivity. Load and action methods start background
 * tasks for folders and files, and the parse methods turn JSON replies into folder and file
 * models. Every task gets the activity, cast to RefreshListener, as listener, plus a numeric first
 * argument (1, 2, 3, 5, 6, 7, 8 or 9) that differs per operation. loadFiles and loadFolderContent
 * share the same task type, with ids 2 and 5. Helpers also pick file icons from assets, format
 * sizes, convert dp to pixels and open the create-folder screen for a result.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.quaralia.mobileoa.task.FileShareTask;
import com.quaralia.mobileoa.task.NetHardDiskCreateFileTask;
import com.quaralia.mobileoa.task.NetHardDiskCreateFolderTask;
import com.quaralia.mobileoa.task.NetHardDiskDeleteFileTask;
import com.quaralia.mobileoa.task.NetHardDiskFilesViewTask;
import com.quaralia.mobileoa.task.NetHardDiskFoldersViewTask;
import com.quaralia.mobileoa.task.NetHardDiskShareSettingTask;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络硬盘相关操作。
 */
@SuppressWarnings("unchecked")
public class NetDiskAction extends ActivityAction {
	/**
	 * The same object as the activity passed to the constructor; used here for resources and
	 * assets.
	 */
	public Context context;
	public NetDiskAction(MOABaseActivity acty) {
		super(acty);
		this.context = acty;
	}

	public String getTempImagePath() {
		// The file name is fixed, so every call returns the same path under the app storage path.
		return AppUtil.getStoragePath() + "/upload/temp.png";
	}

	/**
	 * 查询子文件夹
	 */
	public void loadFolders(String parentFolderGuid) {
		// The inherited activity must implement RefreshListener, or this cast throws
		// ClassCastException. The same holds for every task started below.
		NetHardDiskFoldersViewTask task = new NetHardDiskFoldersViewTask(1,
				(RefreshListener) activity);
		task.parentFolderGuid = parentFolderGuid;
		task.start();
	}

	/**
	 * JSON转换网络硬盘MODEL数据
	 */
	public List<MOANetDiskFolderInfoModel> parseFolderList(JsonObject result) {
		List<MOANetDiskFolderInfoModel> netdiskLst = new ArrayList<MOANetDiskFolderInfoModel>();
		try {
			// A missing UserArea or FolderList, or a value that is not an array, is caught and
			// logged, leaving the empty list.
			netdiskLst = JsonUtil.jsonArrayToList(result.get("UserArea").getAsJsonObject()
					.getAsJsonArray("FolderList"), MOANetDiskFolderInfoModel.class, "FolderInfo");
		} catch (Exception e) {
			LogUtil.writeLog("netdiskLst is Null");
		}
		return netdiskLst;
	}

	/**
	 * 查询文件
	 */
	public void loadFiles(String parentFolderGuid) {
		NetHardDiskFilesViewTask task = new NetHardDiskFilesViewTask(2,
				(RefreshListener) activity);
		task.parentFolderGuid = parentFolderGuid;
		task.start();
	}

	/**
	 * JSON转换附件MODEL数据
	 */
	public List<MOANetDiskFileInfoModel> parseFileList(JsonObject result) {
		List<MOANetDiskFileInfoModel> netdiskFileLst = new ArrayList<MOANetDiskFileInfoModel>();
		// Unlike the conversion below, this lookup sits outside the try, so a reply without
		// UserArea throws to the caller.
		JsonObject userArea = result.get("UserArea").getAsJsonObject();
		// 侦测Json数据是否为空
		try {
			// A missing ChildFilesList or a failed conversion is swallowed without logging, and
			// the empty list is returned.
			netdiskFileLst = JsonUtil.jsonArrayToList(userArea.get("ChildFilesList").getAsJsonArray(),
					MOANetDiskFileInfoModel.class, "ChildFilesInfo");
		} catch (Exception e) {

		}
		return netdiskFileLst;
	}

	/**
	 * 有文件后缀名则获取相应文件图标,否则获取默认图标
	 */
	public Bitmap getFileIcon(String filename) {
		String extension = "article";
		Bitmap bitmap;
		if (!TextUtils.isEmpty(filename) && filename.contains(".")) {
			// The extension is the text after the last dot: "report.v2.docx" gives "docx", and
			// "name." gives an empty extension. Names with no dot keep "article".
			int index = filename.lastIndexOf(".");
			extension = filename.substring(index + 1);
		}
		try {
			// Looks for an asset named after the extension. A missing asset throws IOException and
			// falls back to the drawable in the catch.
			InputStream in = context.getResources().getAssets()
					.open("imgRes/attachicon/ico_" + extension + "_large@2x.png");
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// An asset that exists but does not decode falls back to the article asset.
			if (bitmap == null) {
				in = context.getResources().getAssets()
						.open("imgRes/attachicon/ico_article_large@2x.png");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_netdisk_article);
		}
		return bitmap;
	}

	/**
	 * 文件大小换算
	 */
	public static String formatFileSize(long size) {
		return FileUtil.formatSize(size);
	}

	/**
	 * 根据手机分辨率从DP转成PX
	 */
	public static int dpToPx(int dp, Context context) {
		// Scales dp by the screen density and truncates: 3 dp at density 1.5 is 4.5, which returns
		// 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * 创建文件夹UI
	 */
	public void openCreateFolder(String parentGuid) {
		Intent createFolder = new Intent(activity, MOANetDiskCreateFolderActivity.class);
		createFolder.putExtra("parentguid", parentGuid);
		// The activity must match request code 14 in onActivityResult to receive this screen's
		// result.
		activity.startActivityForResult(createFolder, 14);
	}

	/**
	 * 新建文件夹
	 */
	public void createFolder(String folderName, String parentFolderGuid) {
		NetHardDiskCreateFolderTask task = new NetHardDiskCreateFolderTask(3,
				(RefreshListener) activity);
		task.parentFolderGuid = parentFolderGuid;
		task.folderName = folderName;
		task.start();
	}

	/**
	 * 查看文件夹目录
	 */
	public void loadFolderContent(String fileGuid) {
		NetHardDiskFilesViewTask task = new NetHardDiskFilesViewTask(5,
				(RefreshListener) activity);
		task.parentFolderGuid = fileGuid;
		task.start();
	}

	/**
	 * 目录设置
	 */
	public void setFolderScope(String fileGuid, boolean isAllSchool) {
		NetHardDiskShareSettingTask task = new NetHardDiskShareSettingTask(6,
				(RefreshListener) activity);
		task.fileGuid = fileGuid;
		// Only one of the two scopes is set. The whole school uses role list "ALL"; otherwise the
		// OU Guid stored in config is used.
		if (isAllSchool) {
			task.roleGuidList = "ALL";
		} else {
			task.ouGuidList = ConfigStore.getConfigValue("MOA_KEY_OUGuid");
		}
		task.start();
	}

	/**
	 * 删除文件
	 */
	public void deleteFile(String fileGuid) {
		NetHardDiskDeleteFileTask task = new NetHardDiskDeleteFileTask(7,
				(RefreshListener) activity);
		task.fileGuid = fileGuid;
		task.start();
	}

	/**
	 * 新建文件
	 */
	public void createFile(String fileName, long size, String parentFolderGuid) {
		NetHardDiskCreateFileTask task = new NetHardDiskCreateFileTask(9,
				(RefreshListener) activity);
		task.fileName = fileName;
		// Only name, byte size and parent folder are sent; this call carries no file content.
		task.fileContentLength = size;
		task.parentFolderGuid = parentFolderGuid;
		task.start();
	}

	/**
	 * 分享文件
	 */
	public void shareFile(String fileGuid, HashMap<String, Object> shareUserInfo) {
		List<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		// The single selected user is wrapped in a one-element list, the shape the share task's
		// field takes.
		users.add(shareUserInfo);
		FileShareTask task = new FileShareTask(8, (RefreshListener) activity);
		task.shareList = users;
		task.fileGuid = fileGuid;
		// The module name is fixed to the network disk module for every share from here.
		task.moduleName = "NetHardDisk";
		task.start();
	}

}
