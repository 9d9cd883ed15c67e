package com.quaralia.frame.core.data;

import android.content.Context;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.DbOpenHelper;

/**
 * 同 {@link AppDbHelper}
 */
public class AppDatabaseHelper extends DbOpenHelper {

    AppDatabaseHelper(Context context) {
        super(context);
    }

    public static synchronized AppDatabaseHelper getInstance() {
        if (AppDbHelper.instance == null) {
            AppDbHelper.instance = new AppDatabaseHelper(AppUtil.getApplicationContext());
        }
        return AppDbHelper.instance;
    }
}
