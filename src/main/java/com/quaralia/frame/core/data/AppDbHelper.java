/*
 * Opens and creates the app's one SQLite database. Only a single shared instance exists, built on
 * the application context by getInstance(). onCreate runs once, when the file does not exist yet,
 * and creates six tables in one pass. Other classes, such as DownloadManager, read and write these
 * tables through getWritableDatabase().
 */
package com.quaralia.frame.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;


/**
 * 应用数据库（应用模块、下载记录、通讯录、收藏消息）。
 */
public class AppDbHelper extends SQLiteOpenHelper {

    /**
     * The file name and schema version that SQLiteOpenHelper uses to decide between onCreate and
     * onUpgrade.
     */
    static final String DB_NAME = "frame.db";
    static final int DB_VERSION = 1;

    static AppDbHelper instance;

    protected AppDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still build a single helper. Using the
     * application context keeps the helper from holding on to any Activity.
     */
    public static synchronized AppDbHelper getInstance() {
        if (instance == null) {
            instance = new AppDbHelper(AppUtil.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Frame_AppInfo (ModuleId TEXT, ModuleName TEXT, Type TEXT, ClassName TEXT, PackageName TEXT, ImageUrl TEXT, WebUrl TEXT, AppUrl TEXT, Params TEXT)");
        // DownLoadId is the key DownloadManager uses in its update WHERE clause.
        db.execSQL("CREATE TABLE Frame_DownLoad (DownLoadId INTEGER PRIMARY KEY, Name TEXT, Type TEXT, FileSize TEXT, Status INTEGER, LocalPath TEXT, Url TEXT, FileDir TEXT, FileType TEXT)");
        db.execSQL("CREATE TABLE MOA_OU (OUGuid TEXT, OUName TEXT, ParentOUGuid TEXT, HasChildOu TEXT, HasChildUser TEXT, OrderNum TEXT, NamePYShou TEXT, Mark TEXT)");
        db.execSQL("CREATE TABLE MOA_User (UserGuid TEXT, LoginID TEXT, DisplayName TEXT, OUGuid TEXT, OrderNumber TEXT, Title TEXT, TelephoneOffice TEXT, TelephoneHome TEXT, Mobile TEXT, Email TEXT, Sex TEXT, Fax TEXT, PostalAddress TEXT, PostalCode TEXT, PhotoUrl TEXT, Description TEXT, ShortMobile TEXT, QQNumber TEXT, NTXExtNumber TEXT, NamePYShou TEXT, SequenceId TEXT, Mark TEXT)");
        db.execSQL("CREATE TABLE MOA_PartTimeJober (OUGuid TEXT, OrderNumber TEXT, Tel TEXT, Title TEXT, UserGuid TEXT, User_OrderNumber TEXT)");
        db.execSQL("CREATE TABLE Frame_Collection (UserGuid TEXT, MsgGuid TEXT, Title TEXT, DateTime TEXT, Publisher TEXT, Type TEXT, Url TEXT, Remark TEXT, Flag TEXT, SavedAt TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
