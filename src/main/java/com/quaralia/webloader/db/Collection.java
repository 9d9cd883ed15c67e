/*
 * Keeps saved pages in one SQLite table through a helper that is created lazily and shared by
 * every static method. query turns rows into Collection objects, newest rowid first, and the
 * paging and lookup methods call it. addCollection uses REPLACE on the MsgGuid primary key. Saving
 * a guid again removes the old row and inserts a new one with a new rowid, which moves it to the
 * front of the list.
 */
package com.quaralia.webloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A page saved by the user (table webloader_collection); field names are the keys the page sends.
 */
public class Collection {
    public String MsgGuid;
    public String Title;
    public String DateTime;
    public String Publisher;
    public String Type;
    public String URL;
    public String Remark;
    public String Flag;

    /**
     * Created once, under the class lock in db(), with the application context.
     */
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase db() {
        // onUpgrade does nothing, so the table is built only by onCreate when the database file is
        // new.
        if (helper == null) helper = new SQLiteOpenHelper(AppUtil.getApplicationContext(), "webloader_collection.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table webloader_collection (MsgGuid text primary key, Title text, DateTime text,"
                        + " Publisher text, Type text, URL text, Remark text, Flag text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return helper.getWritableDatabase();
    }

    private static List<Collection> query(String selection, String[] args, String limit) {
        List<Collection> list = new ArrayList<Collection>();
        // limit is SQLite's "offset,count" form, or null for all rows.
        Cursor cursor = db().query("webloader_collection", null, selection, args, null, null, "rowid desc", limit);
        while (cursor.moveToNext()) {
            Collection item = new Collection();
            item.MsgGuid = cursor.getString(cursor.getColumnIndex("MsgGuid"));
            item.Title = cursor.getString(cursor.getColumnIndex("Title"));
            item.DateTime = cursor.getString(cursor.getColumnIndex("DateTime"));
            item.Publisher = cursor.getString(cursor.getColumnIndex("Publisher"));
            item.Type = cursor.getString(cursor.getColumnIndex("Type"));
            item.URL = cursor.getString(cursor.getColumnIndex("URL"));
            item.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
            item.Flag = cursor.getString(cursor.getColumnIndex("Flag"));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * pageIndex starts at 1.
     */
    public static List<Collection> getCollections(int pageSize, int pageIndex) {
        // pageSize 10 and pageIndex 2 give the limit "10,10": skip the first 10 rows and return
        // rows 11 to 20.
        return query(null, null, ((pageIndex - 1) * pageSize) + "," + pageSize);
    }

    public static long addCollection(String msgGuid, String title, String dateTime, String publisher, String type,
            String url, String remark, String flag) {
        ContentValues values = new ContentValues();
        values.put("MsgGuid", msgGuid);
        values.put("Title", title);
        values.put("DateTime", dateTime);
        values.put("Publisher", publisher);
        values.put("Type", type);
        values.put("URL", url);
        values.put("Remark", remark);
        values.put("Flag", flag);
        // Returns the new rowid, or -1 when the insert fails.
        return db().replace("webloader_collection", null, values);
    }

    public static int delCollection(String msgGuid) {
        return db().delete("webloader_collection", "MsgGuid = ?", new String[] { msgGuid });
    }

    public static int delAllCollections() {
        // The where clause "1" matches every row and makes delete return the number of rows
        // removed.
        return db().delete("webloader_collection", "1", null);
    }

    public static Collection getByMsgGuid(String msgGuid) {
        List<Collection> list = query("MsgGuid = ?", new String[] { msgGuid }, null);
        // MsgGuid is the primary key, so at most one row matches.
        return list.isEmpty() ? null : list.get(0);
    }
}
