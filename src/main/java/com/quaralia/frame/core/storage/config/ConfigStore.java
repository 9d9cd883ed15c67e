/*
 * Wraps one private SharedPreferences file as a string key-value store. The many aliases all end
 * in getValue, setValue or removeValue, so an unset key reads as an empty string. On top of it sit
 * a per-user search history, stored as a JSON array under a key prefix, and a timestamped log that
 * writeLog appends to under one key. Message favourites live instead in the Frame_Collection table
 * of the AppDbHelper database, keyed by user id and message id.
 */
package com.quaralia.frame.core.storage.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.data.AppDbHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 配置存储：SharedPreferences中的键值对，未设置的键返回""
 */
public class ConfigStore {

    static final String PREFS_NAME = "frame_config";
    /**
     * The user id is appended directly to this prefix, so each user's history is a separate
     * preference key.
     */
    static final String KEYWORDS_KEY = "Frame_KeyWords_";
    static final String ERROR_LOG_KEY = "Frame_ErrorLog";
    /**
     * Cap on stored history entries; saveKeyWord keeps only the newest ten.
     */
    static final int KEYWORDS_MAX = 10;

    static SharedPreferences prefs() {
        return AppUtil.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        return prefs().getString(key, "");
    }

    public static void setValue(String key, String value) {
        // commit persists synchronously and blocks the calling thread until the write finishes.
        prefs().edit().putString(key, value).commit();
    }

    public static void removeValue(String key) {
        prefs().edit().remove(key).commit();
    }

    public static String getConfigValue(String key) {
        return getValue(key);
    }

    public static void setConfigValue(String key, String value) {
        setValue(key, value);
    }

    public static String get(String key) {
        return getValue(key);
    }

    public static void put(String key, String value) {
        setValue(key, value);
    }

    public static String getString(String key) {
        return getValue(key);
    }

    public static void putString(String key, String value) {
        setValue(key, value);
    }

    public static void putValue(String key, String value) {
        setValue(key, value);
    }

    public static void remove(String key) {
        removeValue(key);
    }

    /**
     * 搜索历史，最新的在前
     */
    public static List<String> getKeyWords(String userGuid) {
        List<String> words = new ArrayList<String>();
        String stored = getValue(KEYWORDS_KEY + userGuid);
        // An unset key reads as "" and is skipped. Text that is not a valid JSON array is logged,
        // and the method returns whatever entries were read before the failure, usually none.
        if (stored.length() > 0) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    words.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return words;
    }

    public static void saveKeyWord(String word, String userGuid) {
        // Removing the word and then inserting it at index 0 moves a repeated word to the front
        // instead of duplicating it: history [b, a] plus a becomes [a, b]. The loop then writes at
        // most KEYWORDS_MAX entries, dropping the oldest.
        List<String> words = getKeyWords(userGuid);
        words.remove(word);
        words.add(0, word);
        JSONArray array = new JSONArray();
        for (int i = 0; i < words.size() && i < KEYWORDS_MAX; i++) {
            array.put(words.get(i));
        }
        setValue(KEYWORDS_KEY + userGuid, array.toString());
    }

    public static void clearKeyWords(String userGuid) {
        removeValue(KEYWORDS_KEY + userGuid);
    }

    /**
     * 追加一条带时间的日志到存储的错误日志
     */
    public static synchronized void writeLog(String tag, String message) {
        // A new SimpleDateFormat is built on each call. The method is synchronized so that two
        // concurrent read-append-write cycles through writeLog cannot lose a line. The stored log
        // only grows until its key is removed.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        setValue(ERROR_LOG_KEY, getValue(ERROR_LOG_KEY) + time + " " + tag + ": " + message + "\n");
    }

    public static String getErrorLog() {
        return getValue(ERROR_LOG_KEY);
    }

    /**
     * 收藏的消息，按用户保存在Frame_Collection表
     */
    public static boolean isMessageSaved(String userGuid, String msgGuid) {
        // moveToFirst is true only when at least one row matches both ids. The cursor is closed
        // before returning.
        SQLiteDatabase db = AppDbHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery("select MsgGuid from Frame_Collection where UserGuid = ? and MsgGuid = ?",
                new String[]{userGuid, msgGuid});
        boolean saved = cursor.moveToFirst();
        cursor.close();
        return saved;
    }

    public static int saveMessage(String userGuid, String msgGuid, String title, String dateTime, String publisher,
                                  String type, String url, String remark, String flag, String savedAt) {
        SQLiteDatabase db = AppDbHelper.getInstance().getWritableDatabase();
        // Any earlier row for the same user and message is deleted first, so a message is stored
        // once and saving it again replaces its fields.
        db.delete("Frame_Collection", "UserGuid = ? and MsgGuid = ?", new String[]{userGuid, msgGuid});
        ContentValues values = new ContentValues();
        values.put("UserGuid", userGuid);
        values.put("MsgGuid", msgGuid);
        values.put("Title", title);
        values.put("DateTime", dateTime);
        values.put("Publisher", publisher);
        values.put("Type", type);
        values.put("Url", url);
        values.put("Remark", remark);
        values.put("Flag", flag);
        values.put("SavedAt", savedAt);
        // insert returns -1 on failure, which maps to 0; success gives 1.
        return db.insert("Frame_Collection", null, values) == -1 ? 0 : 1;
    }

    public static int deleteMessage(String userGuid, String msgGuid) {
        // Returns the number of rows deleted, which is 0 when the message was not saved.
        return AppDbHelper.getInstance().getWritableDatabase()
                .delete("Frame_Collection", "UserGuid = ? and MsgGuid = ?", new String[]{userGuid, msgGuid});
    }

    public static int clearMessages(String userGuid) {
        return AppDbHelper.getInstance().getWritableDatabase()
                .delete("Frame_Collection", "UserGuid = ?", new String[]{userGuid});
    }
}
