/*
 * Copies the organisation directory from the server into the local SQLite tables MOA_OU, MOA_User
 * and MOA_PartTimeJober, and answers directory lookups from those tables. clearLocalData empties
 * the tables, resets paging state and starts the first task with this object as listener. refresh
 * then takes each result by request code, stores it through a save method and starts the next
 * request, broadcasting progress as it goes. The shared database field is reassigned from dbHelper
 * before each query or save, and the private save methods use whatever it holds. Query methods
 * turn each cursor row into a HashMap keyed by column name, plus a "type" entry of "ou" or "user".
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.utils.PinyinUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMSyncAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAMyAddressBookModel;
import com.quaralia.mobileoa.model.MOAMyAddressGroupModel;
import com.quaralia.mobileoa.model.MOAOUModel;
import com.quaralia.mobileoa.model.MOASecondOUModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.AddressAllOuTask;
import com.quaralia.mobileoa.task.AddressAllSecondTask;
import com.quaralia.mobileoa.task.MyAddressBookListTask;
import com.quaralia.mobileoa.task.MyAddressGroupListTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.model.UserModel;
import com.quaralia.xzrd.task.GetAllUserListTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactSyncAction extends ActivityAction implements RefreshListener {

	private SQLiteDatabase database;
	/**
	 * Server page number, starting at 1. refresh increments it after every full page of 1000
	 * users, and clearLocalData resets it.
	 */
	private int pageIndex = 1;
	/**
	 * Fraction synced, syncedCount divided by totalCount, sent as the Percent extra; a failed step
	 * broadcasts -1 instead.
	 */
	private float percent;

	private long totalCount;// 总人数
	private long syncedCount;// 已经同步的人数

	/**
	 * Millisecond timestamps used only for the elapsed-time log lines in the save methods; the
	 * integer division there truncates, so 1999 ms logs as 1s.
	 */
	long startTime;
	long endTime;

	AppDbHelper dbHelper = AppDbHelper.getInstance();

	public ContactSyncAction(MOABaseActivity activity) {
		super(activity);
	}

	/**
	 * Builds a user model by reflection: for each declared field whose name is a map key with a
	 * non-null value, that value's toString() is assigned. Keys with no matching field are
	 * ignored, and an IllegalAccessException is only printed, leaving that field unset.
	 */
	public MOAUserModel mapToUserModel(HashMap<String, Object> map) {
		MOAUserModel userModel = new MOAUserModel();
		Class<?> c = userModel.getClass();
		// getDeclaredFields covers MOAUserModel's own fields only, not inherited ones.
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (map.get(field.getName()) != null) {
				String value = map.get(field.getName()).toString();
				try {
					field.set(userModel, value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return userModel;
	}

	// 请求OU列表
	public void requestOuList() {
		// The result goes to the activity, not to this action, so the activity must implement
		// RefreshListener or this cast throws ClassCastException; request code 12291 identifies
		// the response there.
		MyAddressGroupListTask task = new MyAddressGroupListTask(12291, (RefreshListener) activity);
		task.type = "";
		task.baseOuGuid = ConfigStore.getValue("MOA_KEY_OUGuid");
		task.ownerUserGuid = ConfigStore.getValue("MOA_KEY_UserGuid");

		task.start();
	}

	// 请求用户列表
	public void requestUserInfo(String groupGuid) {
		// Delivered the same way as requestOuList, under request code 12292, and narrowed to the
		// given group.
		MyAddressBookListTask task = new MyAddressBookListTask(12292, (RefreshListener) activity);
		task.type = "";
		task.ownerUserGuid = ConfigStore.getValue("MOA_KEY_UserGuid");
		task.groupGuid = groupGuid;
		task.baseOuGuid = ConfigStore.getValue("MOA_KEY_OUGuid");

		task.start();
	}

	// 解析组列表JSON
	public ArrayList<MOAMyAddressGroupModel> parseGroupList(JsonObject result) {
		ArrayList<MOAMyAddressGroupModel> groupList = new ArrayList<MOAMyAddressGroupModel>();
		// UserArea is read outside the try, so a result without it throws to the caller rather
		// than returning an empty list.
		JsonObject userArea = result.get("UserArea").getAsJsonObject();

		try {
			// GroupList is parsed only when it is a JSON array; any other shape leaves the list
			// empty.
			if (userArea.get("GroupList") instanceof JsonArray) {
				groupList = JsonUtil.parseArray(userArea.getAsJsonArray("GroupList"), MOAMyAddressGroupModel.class, "GroupInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return groupList;
	}

	// 解析用户列表JSON
	public ArrayList<MOAMyAddressBookModel> parseUserList(JsonObject result) {
		ArrayList<MOAMyAddressBookModel> userList = new ArrayList<MOAMyAddressBookModel>();
		JsonObject userArea = result.get("UserArea").getAsJsonObject();
		try {
			// Any parse failure, including a missing or non-array UserList, gives an empty list
			// rather than an exception.
			userList = JsonUtil.parseArray(userArea.getAsJsonArray("UserList"), MOAMyAddressBookModel.class, "UserInfo");
		} catch (Exception e) {
			userList = new ArrayList<MOAMyAddressBookModel>();
		}

		return userList;
	}

	// 将组和用户模型转成Map
	public ArrayList<HashMap<String, Object>> toMapList(ArrayList<?> objectList) {
		ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		for (Object obj : objectList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (obj instanceof MOAMyAddressGroupModel) {
				MOAMyAddressGroupModel ouModel = (MOAMyAddressGroupModel) obj;
				map.put("type", "ou");
				map.put("OUName", ouModel.GroupName);
				map.put("OUGuid", ouModel.GroupGuid);
			} else {
				// Every element that is not a group model is cast to an address-book model, so a
				// list holding any other type throws ClassCastException.
				MOAMyAddressBookModel userModel = (MOAMyAddressBookModel) obj;
				map.put("type", "user");
				map.put("OUName", "");
				map.put("Title", "");
				map.put("DisplayName", userModel.ObjectName);
				map.put("UserGuid", userModel.ObjectGuid);
			}
			mapList.add(map);
		}
		return mapList;
	}

	// 获取当前ou下所有的子ou和users
	public ArrayList<HashMap<String, Object>> getOuChildren(String guid) {
		ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
		database = dbHelper.getWritableDatabase();
		// 1.查询OU
		Cursor ouCursor = database.rawQuery("select * from MOA_OU where ParentOUGuid= ?", new String[] { guid });
		String[] ouColumns = ouCursor.getColumnNames();
		while (ouCursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "ou");
			for (String col : ouColumns) {
				String val = ouCursor.getString(ouCursor.getColumnIndex(col));
				map.put(col, val);
			}
			children.add(map);
		}
		ouCursor.close();
		// 2.查询userlist
		Cursor userCursor = database.rawQuery("select * from MOA_User where OUGuid = ?", new String[] { guid });
		String[] userColumns = userCursor.getColumnNames();
		while (userCursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "user");
			for (String col : userColumns) {
				String val = userCursor.getString(userCursor.getColumnIndex(col));
				map.put(col, val);
			}
			// Each user row costs one more query, to look up its OU name.
			map.put("OUName", getOuName(map.get("OUGuid").toString()));
			children.add(map);
		}
		userCursor.close();
		// 3.查询PartTimeJober
		Cursor partTimeCursor = database.rawQuery("select * from MOA_PartTimeJober where OUGuid = ?", new String[] { guid });
		ArrayList<String> userGuids = new ArrayList<String>();
		while (partTimeCursor.moveToNext()) {
			String userGuid = partTimeCursor.getString(partTimeCursor.getColumnIndex("UserGuid"));
			userGuids.add(userGuid);
		}
		partTimeCursor.close();
		for (String userGuid : userGuids) {
			HashMap<String, Object> userMap = getUserByGuid(userGuid);
			// 兼职人员不在MOA_User中（空Map）时不列出
			if (userMap.isEmpty())
				continue;
			// getUserByGuid sets OUName to empty, but here it is replaced by the name of the
			// user's primary OU.
			userMap.put("OUName", getOuName(userMap.get("OUGuid").toString()));
			children.add(userMap);
		}
		return children;
	}

	// 根据用户Guid获取用户
	public HashMap<String, Object> getUserByGuid(String userGuid) {
		database = dbHelper.getWritableDatabase();
		Cursor cur = database.rawQuery("select * from MOA_User where UserGuid = ?", new String[] { userGuid });
		String[] column = cur.getColumnNames();
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		// If several rows share the Guid, later rows overwrite the same map. No row gives an empty
		// map, which getOuChildren skips.
		while (cur.moveToNext()) {
			userMap.put("type", "user");
			for (String col : column) {
				String val = cur.getString(cur.getColumnIndex(col));
				userMap.put(col, val);
			}
			userMap.put("OUName", "");// 兼职的那里要求显示空OU
		}
		cur.close();
		return userMap;
	}

	// 按登录名（小写保存）查用户Guid，没有返回""
	public String getUserGuidByLoginId(String loginId) {
		database = dbHelper.getWritableDatabase();
		// saveAllUsers stores LoginID lowercased, so the argument is lowercased to match; a null
		// loginId throws NullPointerException.
		Cursor cur = database.rawQuery("select UserGuid from MOA_User where LoginID = ?", new String[] { loginId.toLowerCase() });
		String userGuid = cur.moveToNext() ? cur.getString(0) : "";
		cur.close();
		return userGuid;
	}

	// 根据OU的Guid查询OU的名称
	public String getOuName(String ou_guid) {
		String name = "";
		database = dbHelper.getWritableDatabase();
		Cursor cur = database.rawQuery("select OUName from MOA_OU where OUGuid= ?", new String[] { ou_guid });
		// With duplicate OUGuid rows the last one read wins; no match returns the empty string.
		while (cur.moveToNext()) {
			name = cur.getString(0);
		}
		cur.close();
		return name;
	}

	// 获取所有用户
	public ArrayList getAllUsers() {
		ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
		database = dbHelper.getWritableDatabase();
		Cursor cur = database.rawQuery("select * from MOA_User", null);
		String[] column = cur.getColumnNames();

		while (cur.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "user");
			for (String col : column) {
				String val = cur.getString(cur.getColumnIndex(col));
				map.put(col, val);
			}
			// OUName is looked up for each user; a user whose OUGuid matches no OU row gets an
			// empty name.
			map.put("OUName", getOuName(map.get("OUGuid").toString()));
			children.add(map);
		}
		cur.close();
		return children;
	}

	// 根据条件搜索用户
	public ArrayList searchUsers(String keyword) {
		ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
		database = dbHelper.getWritableDatabase();
		// The keyword is wrapped in % on both sides, giving a substring match on five columns.
		// SQLite LIKE ignores ASCII case, and % or _ inside the keyword act as wildcards; for
		// example "13" matches any mobile containing 13.
		Cursor cur = database.rawQuery("select * from MOA_User where DisplayName like ? or NamePYShou like ? or Mobile like ? or TelephoneOffice like ? or ShortMobile like ?", new String[] { "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%" });
		String[] column = cur.getColumnNames();
		while (cur.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "user");
			for (String col : column) {
				String val = cur.getString(cur.getColumnIndex(col));
				map.put(col, val);
			}
			map.put("OUName", getOuName(map.get("OUGuid").toString()));
			children.add(map);
		}
		cur.close();
		return children;
	}

	// 删除数据库的同步数据并重新同步
	public void clearLocalData() {
		database = dbHelper.getWritableDatabase();
		// The three tables are emptied before the chain starts, so inserts never meet old rows,
		// but lookups see a partial directory until the last page is stored.
		database.delete("MOA_OU", null, null);
		database.delete("MOA_User", null, null);
		database.delete("MOA_PartTimeJober", null, null);
		// 从第一页、零进度重新开始
		pageIndex = 1;
		totalCount = 0;
		syncedCount = 0;

		// 部门(12289) -> 兼职部门(12294) -> 所有人,分页(12295)
		new AddressAllOuTask(12289, this).start();

		// 同步即时通讯模块数据
		if (MOABaseInfo.isWxxEnable() == 1) {
			IMSyncAction.sync(activity);
		}
	}

	// 查询是否有用户信息
	public boolean hasUsers() {
		database = dbHelper.getWritableDatabase();
		Cursor cur = database.rawQuery("select * from MOA_User", null);
		// True when at least one row exists; only the first row is read.
		boolean hasUsers = cur.moveToNext();
		cur.close();
		return hasUsers;
	}

	// 保存OUList
	private void saveOuList(ArrayList<MOAOUModel> ouLists) {
		// All inserts share one transaction so they commit together. The caller must have set
		// database before calling.
		database.beginTransaction();
		for (MOAOUModel ouModel : ouLists) {
			ContentValues values = new ContentValues();
			values.put("OUGuid", ouModel.OUGuid);
			values.put("OUName", ouModel.OUName);
			values.put("ParentOUGuid", ouModel.ParentOUGuid);
			values.put("HasChildOu", ouModel.HasChildOu);
			values.put("HasChildUser", ouModel.HasChildUser);
			values.put("OrderNum", ouModel.OrderNum);
			values.put("NamePYShou", ouModel.NamePYShou);
			values.put("Mark", ouModel.Mark);
			database.insert("MOA_OU", null, values);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("tracy", "synOuList用时time=" + (endTime - startTime) / 1000 + "s");
	}

	// 请求兼职部门数据
	private void requestSecondOuList() {
		// Resets startTime so the part-time save logs the time from this request to the end of
		// that save.
		startTime = System.currentTimeMillis();
		AddressAllSecondTask task = new AddressAllSecondTask(12294, this);
		task.start();
	}

	// 保存兼职部门数据
	private void saveSecondOuList(ArrayList<MOASecondOUModel> secondOuList) {
		database.beginTransaction();
		for (MOASecondOUModel secondOuModel : secondOuList) {
			ContentValues values = new ContentValues();
			values.put("OUGuid", secondOuModel.OUGuid);
			values.put("OrderNumber", secondOuModel.OrderNumber);
			values.put("Tel", secondOuModel.Tel);
			values.put("Title", secondOuModel.Title);
			values.put("UserGuid", secondOuModel.UserGuid);
			values.put("User_OrderNumber", secondOuModel.User_OrderNumber);
			database.insert("MOA_PartTimeJober", null, values);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("tracy", "synSecondOuList用时time=" + (endTime - startTime) / 1000 + "s");
	}

	// 分页请求所有用户
	private void requestAllUserPage() {
		startTime = System.currentTimeMillis();
		GetAllUserListTask task = new GetAllUserListTask(12295, this);
		// Page size is fixed at 1000, and refresh compares each page's size against it to decide
		// whether another page follows.
		task.PageIndex = String.valueOf(pageIndex);
		task.PageSize = String.valueOf(1000);
		task.start();
	}

	// 保存所有UserList数据
	private void saveUserList(ArrayList<MOAUserModel> userLists) {
		database.beginTransaction();
		for (MOAUserModel userModel : userLists) {
			ContentValues values = new ContentValues();
			values.put("UserGuid", userModel.UserGuid);
			values.put("LoginID", userModel.LoginID);
			values.put("DisplayName", userModel.DisplayName);
			values.put("OUGuid", userModel.OUGuid);
			values.put("OrderNumber", userModel.OrderNumber);
			values.put("Title", userModel.Title);
			values.put("TelephoneOffice", userModel.TelephoneOffice);
			values.put("TelephoneHome", userModel.TelephoneHome);
			values.put("Mobile", userModel.Mobile);
			values.put("Email", userModel.Email);
			values.put("Sex", userModel.Sex);
			values.put("Fax", userModel.Fax);
			values.put("PostalAddress", userModel.PostalAddress);
			values.put("PostalCode", userModel.PostalCode);
			values.put("PhotoUrl", userModel.PhotoUrl);
			values.put("Description", userModel.Description);
			values.put("ShortMobile", userModel.ShortMobile);
			values.put("QQNumber", userModel.QQNumber);
			values.put("NTXExtNumber", userModel.NTXExtNumber);
			// Pinyin initials of the display name fill the NamePYShou column that searchUsers
			// matches. A failed conversion stores an empty string, and the model gets the same
			// value.
			String shou = "";
			try {
				shou = PinyinUtil.getFirstLetters(userModel.DisplayName);
				userModel.NamePYShou = shou;
			} catch (Exception de) {
				shou = "";
				userModel.NamePYShou = shou;
			}
			values.put("NamePYShou", userModel.NamePYShou);
			values.put("SequenceId", userModel.SequenceId);
			values.put("Mark", userModel.Mark);
			database.insert("MOA_User", null, values);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("tracy", "synUserList用时time=" + (endTime - startTime) / 1000 + "s");
	}

	// 保存所有UserList数据
	private void saveAllUsers(ArrayList<UserModel> userLists) {
		// Stores the GetAllUserList pages, whose model supplies only Guid, login, name, serial
		// number and phone; every other column is written as an empty string.
		database.beginTransaction();
		for (UserModel userModel : userLists) {
			ContentValues values = new ContentValues();
			values.put("UserGuid", userModel.UserGuid);
			// Lowercased here so getUserGuidByLoginId matches whatever casing the server sends; a
			// null LoginID throws.
			values.put("LoginID", userModel.LoginID.toLowerCase());
			values.put("DisplayName", userModel.DisplayName);
			values.put("OUGuid", "");
			values.put("OrderNumber", userModel.SerialNum);
			values.put("Title", "");
			values.put("TelephoneOffice", "");
			values.put("TelephoneHome", "");
			values.put("Mobile", userModel.Tel);
			values.put("Email", "");
			values.put("Sex", "");
			values.put("Fax", "");
			values.put("PostalAddress", "");
			values.put("PostalCode", "");
			values.put("PhotoUrl", "");
			values.put("Description", "");
			values.put("ShortMobile", "");
			values.put("QQNumber", "");
			values.put("NTXExtNumber", "");
			String shou = "";
			try {
				shou = PinyinUtil.getFirstLetters(userModel.DisplayName);
			} catch (Exception de) {
			}
			values.put("NamePYShou", shou);
			values.put("SequenceId", "");
			values.put("Mark", "");
			database.insert("MOA_User", null, values);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("tracy", "synUserList用时time=" + (endTime - startTime) / 1000 + "s");
	}

	@Override
	public void refresh(int requestCode, Object resultObj) {
		// One intent is built per callback and sent only from a branch that sets its action, so an
		// unknown request code sends nothing.
		Intent percentIntent = new Intent();
		if (requestCode == 12289) { // OU列表
			// The OU items are parsed from their OuInfo wrappers and stored, then part-time
			// departments are requested. A failed check broadcasts -1 and the chain stops.
			if (ContactPhotoUtils.checkResult(resultObj, true, activity)) {
				JsonObject result = (JsonObject) resultObj;
				JsonArray ouJsonArray = result.get("UserArea").getAsJsonObject().get("OuList").getAsJsonArray();
				ArrayList<MOAOUModel> ouLists = JsonUtil.parseArray(ouJsonArray, MOAOUModel.class, "OuInfo");
				database = dbHelper.getWritableDatabase();
				saveOuList(ouLists);
				requestSecondOuList();
			} else {
				// 广播进度（同步失败）
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", -1f);
				activity.sendBroadcast(percentIntent);
			}
		} else if (requestCode == 12294) {// 兼职部门
			if (ContactPhotoUtils.checkResult(resultObj, true, activity)) {
				// Part-time rows are saved before the first user page is requested, so the chain
				// runs OU, part-time, then users.
				ArrayList<MOASecondOUModel> secondOuList = (ArrayList<MOASecondOUModel>) ContactPhotoUtils.getInfoList(resultObj, MOASecondOUModel.class);
				Log.i("tracy", "secondOuList.size="+secondOuList.size());
				database = dbHelper.getWritableDatabase();
				saveSecondOuList(secondOuList);
				requestAllUserPage();
			} else {
				// 广播进度（同步失败）
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", -1f);
				activity.sendBroadcast(percentIntent);
			}
		} else if (requestCode == 12290) {// 用户列表 PageUserList
			// Handles the PageUserList response. totalCount is taken from UserCount only while it
			// is still 0, so the first page sets it.
			if (ContactPhotoUtils.checkResult(resultObj, true, activity)) {
				JsonObject result = (JsonObject) resultObj;
				JsonArray userJsonArray = result.get("UserArea").getAsJsonObject().get("UserList").getAsJsonArray();
				String userCount = result.get("UserArea").getAsJsonObject().get("UserCount").getAsString();
				if (totalCount == 0 && userCount != null && !"".equals(userCount)) {
					totalCount = Long.parseLong(userCount);
				}
				ArrayList<MOAUserModel> userLists = JsonUtil.parseArray(userJsonArray, MOAUserModel.class, "UserInfo");
				database = dbHelper.getWritableDatabase();
				saveUserList(userLists);
				// 请求userList下一页
				if (userLists.size() == 1000) {
					pageIndex++;
					requestAllUserPage();
				} else {
					FrmMqttService.start(activity);
				}
				// 实现进度同步（拉取一次，发送一次广播，更新一次进度）
				syncedCount += userLists.size();
				// If totalCount is still 0, float division gives Infinity or NaN instead of
				// throwing.
				percent = syncedCount / (totalCount * 1f);

				Log.i("tracy", "同步进度＝"+percent);

				// The sync time is saved after every page, so it reflects the last page stored
				// even if a later page fails.
				ConfigStore.setValue("Key_Syn_Time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", percent);
				activity.sendBroadcast(percentIntent);
			} else {
				// 广播进度（同步失败）
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", -1f);
				activity.sendBroadcast(percentIntent);
			}

		} else if (requestCode == 12295) {// GetAllUserList
			if (ContactPhotoUtils.checkResult(resultObj, true, activity)) {
				JsonObject result = (JsonObject) resultObj;
				// Users come in InfoList and are parsed with Gson through UserListTypeToken, which
				// keeps the element type UserModel.
				JsonArray userJsonArray = result.get("UserArea").getAsJsonObject().get("InfoList").getAsJsonArray();
				ArrayList<UserModel> userLists = new ArrayList<UserModel>();
				Gson gson = new Gson();
				List<UserModel> modelArray = gson.fromJson(userJsonArray, new UserListTypeToken(this).getType());
				database = dbHelper.getWritableDatabase();
				userLists.addAll(modelArray);
				saveAllUsers(userLists);
				// totalCount is the server's TotalCount of all pages, so the last page gives 1.0
				// (e.g. 1000/2500 = 0.4, then 0.8, then 1.0).
				totalCount = result.get("UserArea").getAsJsonObject().get("TotalCount").getAsLong();
				// Same paging rule as the 12290 branch: a full page requests the next one, and
				// anything shorter starts the MQTT service.
				if (userLists.size() == 1000) {
					pageIndex++;
					requestAllUserPage();
				} else {
					FrmMqttService.start(activity);
				}
				// 实现进度同步（拉取一次，发送一次广播，更新一次进度）
				syncedCount += userLists.size();
				percent = syncedCount / (totalCount * 1f);

				Log.i("tracy", "同步进度＝"+percent);

				ConfigStore.setValue("Key_Syn_Time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", percent);
				activity.sendBroadcast(percentIntent);
			} else {
				// 广播进度（同步失败）
				percentIntent.setAction("BroadCast_SynPercent_Action");
				percentIntent.putExtra("Percent", -1f);
				activity.sendBroadcast(percentIntent);
			}
		}
	}

}
