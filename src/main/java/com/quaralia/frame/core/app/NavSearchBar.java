/*
 * EditText used as a search box that keeps a keyword history in a SQLite database supplied by the
 * caller. showHistory() picks a user table from sqlite_master and makes Enter save the trimmed
 * text. It then loads the saved keywords newest first and shows them in a popup under the field
 * when there are any. Without a table, loading gives an empty list and saving does nothing.
 */
package com.quaralia.frame.core.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏搜索框：回车的关键字存入历史表（列name），获得焦点时在弹出列表中显示历史
 */
public class NavSearchBar extends EditText {

    SQLiteOpenHelper helper;
    String table;
    List<String> historyList = new ArrayList<String>();
    ListPopupWindow popup;

    public NavSearchBar(Context context) {
        super(context);
    }

    public NavSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showHistory(String hint, SQLiteOpenHelper recordHelper, AdapterView.OnItemClickListener itemClickListener,
                            final View.OnKeyListener keyListener) {
        helper = recordHelper;
        table = findTable(helper.getReadableDatabase());
        setHint(hint);
        setVisibility(View.VISIBLE);
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Saves only on key down, so the Enter key's up event does not store the keyword a
                // second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    saveKeyword(getText().toString().trim());
                }
                // The caller's listener still sees every key, and its result decides whether the
                // event is consumed; with no listener, no key is consumed.
                return keyListener != null && keyListener.onKey(v, keyCode, event);
            }
        });
        loadHistory();
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        // The adapter wraps historyList itself, and loadHistory refills that same list in place.
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, historyList));
        popup.setOnItemClickListener(itemClickListener);
        if (!historyList.isEmpty()) {
            popup.show();
        }
    }

    public List<String> getHistoryList() {
        return historyList;
    }

    public void closePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    static String findTable(SQLiteDatabase db) {
        String name = null;
        // Leaves out Android's metadata table and SQLite's sequence table and takes the first
        // remaining table returned, or null if there is none.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    void loadHistory() {
        historyList.clear();
        if (table == null) {
            return;
        }
        // Ordering by rowid descending puts the latest insert first; saving "a", then "b", then
        // "a" again lists "a", "b".
        Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"name"}, null, null, null, null, "rowid desc");
        while (cursor.moveToNext()) {
            historyList.add(cursor.getString(0));
        }
        cursor.close();
    }

    void saveKeyword(String keyword) {
        if (table == null || keyword.length() == 0) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting any existing row with the same keyword before inserting keeps each keyword once
        // and moves it to the newest position.
        db.delete(table, "name = ?", new String[]{keyword});
        ContentValues values = new ContentValues();
        values.put("name", keyword);
        db.insert(table, null, values);
    }
}
