/*
 * Stores the app module list in the Frame_AppInfo table and reads it back, all through the shared
 * AppDbHelper database. saveAppList replaces the table's contents, loadAppList maps every row into
 * a model in column order, and loadVisibleAppList filters that result using per-user flags kept in
 * ConfigStore. All three methods are static synchronized on the class, so a save cannot interleave
 * with a load.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置信息的数据库存取。
 *
 */
public class AppInfoDao {

    /**
     * 保存应用列表
     *
     * @param appList
     */
    public static synchronized void saveAppList(List<MOAAppConfigModel> appList) {
        AppDbHelper dbHelper = AppDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty list leaves the stored rows untouched rather than clearing the table.
        if (appList.size() > 0) {
            db.execSQL("delete from Frame_AppInfo");
            for (int i = 0; i < appList.size(); i++) {
                MOAAppConfigModel model = appList.get(i);
                db.execSQL("delete from Frame_AppInfo where ModuleId = ?", new String[]{model.moduleId});
                // Values are inserted by position, so their order must match the table's column
                // order: ModuleId, ModuleName, Type, ClassName, PackageName, ImageUrl, WebUrl,
                // AppUrl, Params.
                db.execSQL("INSERT INTO Frame_AppInfo VALUES(?,?,?,?,?,?,?,?,?)", new String[]{
                        model.moduleId, // 0
                        model.moduleName,// 1
                        model.type,// 2
                        model.className,// 3
                        model.packageName,// 4
                        model.imageUrl,// 5
                        model.webUrl,// 6
                        model.appUrl,// 7
                        model.params// 8
                });
            }
        }
    }

    public static synchronized List<MOAAppConfigModel> loadAppList() {
        AppDbHelper dbHelper = AppDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT ModuleId,ModuleName,Type,ClassName,PackageName,ImageUrl,WebUrl,AppUrl,Params FROM Frame_AppInfo";
        Cursor cursor = db.rawQuery(sql, null);
        List<MOAAppConfigModel> appList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MOAAppConfigModel model = new MOAAppConfigModel();
            // Column indexes follow the SELECT list above, so changing one requires changing the
            // other.
            model.moduleId = cursor.getString(0);
            model.moduleName = cursor.getString(1);
            model.type = cursor.getString(2);
            model.className = cursor.getString(3);
            model.packageName = cursor.getString(4);
            model.imageUrl = cursor.getString(5);
            model.webUrl = cursor.getString(6);
            model.appUrl = cursor.getString(7);
            model.params = cursor.getString(8);
            appList.add(model);
        }
        cursor.close();
        return appList;
    }

    public static synchronized List<MOAAppConfigModel> loadVisibleAppList() {
        List<MOAAppConfigModel> apps = new ArrayList<>();
        List<MOAAppConfigModel> appList = AppInfoDao.loadAppList();
        for (int i = 0; i < appList.size(); i++) {
            MOAAppConfigModel model = appList.get(i);
            // The visibility key is the current user's guid followed by the module id, so each
            // user keeps a separate setting for each module.
            String key = ConfigStore.get("MOA_KEY_UserGuid") + model.moduleId;
            String value = ConfigStore.get(key);
            // A stored "1" or an empty value keeps the module; any other value hides it.
            if (value.equals("1") || value.equals("")) {
                apps.add(model);
            }
        }
        return apps;
    }

}
