/*
 * Provides one SQLite helper per signed-in user for the chat database. getInstance creates it
 * lazily and names the database after the login id from ConfigStore. release closes the helper and
 * clears it, so the next getInstance opens the database of whoever is logged in then. On first
 * creation the schema gets four tables, for messages, friends, groups and group members.
 */
package com.quaralia.mobileim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;

public class IMDatabaseHelper extends SQLiteOpenHelper {
    public static IMDatabaseHelper instance;

    public static IMDatabaseHelper getInstance() {
        if (instance == null) {
            // The login id is read again on each call until an instance exists.
            String userName = ConfigStore.getValue("MOA_KEY_LoginId");
            if (TextUtils.isEmpty(userName)) {
                Log.e("IM", "用户名获取失败，IM数据库初始化失败!");
                // Nothing is cached when the login id is empty, so callers must handle null, and a
                // later call can succeed once a login id is stored.
                return null;
            } else {
                instance = new IMDatabaseHelper(AppUtil.getApplicationContext(), userName);
            }
        }
        return instance;
    }


    public static void release() {
        if (instance != null) {
            instance.close();
            // Clearing the field after closing stops a closed helper from being handed out again.
            instance = null;
        }
    }

    private IMDatabaseHelper(Context context, String userName) {
        // Each login id gets its own database file at schema version 1, so different users' data
        // is kept apart.
        super(context, "epointim_" + userName, null, 1);
        System.out.println("初始化IM数据库:" + "epointim_" + userName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table im_imessage(Id integer PRIMARY KEY autoincrement,MsgId text,Sender_UserId text,"
                + "SendTime text,Receiver_UserId text,Content text,Duration text,MsgType text,"
                + "IsSend text,IsShow text,FileSize text, FileState text,ChatType text)";
        db.execSQL(sql);
        sql = "create table im_friends(Id integer PRIMARY KEY autoincrement,"
                + "UserId text,UserType text)";
        db.execSQL(sql);
        sql = "create table im_groups(Id integer PRIMARY KEY autoincrement,"
                + "GroupId text,GroupName text,Introduction text," + "Notice text,JoinSetting text,CreatorId text,"
                + "OwnerId text,OwneruserType text,Namepy text,Type text,CreateTime text)";
        db.execSQL(sql);
        sql = "create table im_groupmembers(Id integer PRIMARY KEY autoincrement,"
                + "MemberId text,GroupId text,IsManager text,"
                + "LastRecvMsgId text,MsgHintSetting text,JoinTime text,ModifyCardByMng text,"
                + "Card_Nname text,Card_Sex text,Card_NUMBER text,Card_EMAIL text,Card_REMARK text,Type text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
