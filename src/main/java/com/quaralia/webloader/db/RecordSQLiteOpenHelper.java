/*
 * Opens webloader_record.db and makes sure the table named by the caller exists, creating it in
 * the constructor rather than in onCreate. Each table name passed gets its own table in this one
 * database.
 */
package com.quaralia.webloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps search keywords in one table (columns id, name) of the database webloader_record.db.
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
    public RecordSQLiteOpenHelper(Context context, String tableName) {
        super(context, "webloader_record.db", null, 1);
        // "if not exists" lets the same name be constructed again without error; the name goes
        // into the SQL unquoted, so it must be a plain identifier.
        getWritableDatabase().execSQL("create table if not exists " + tableName
                + " (id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
