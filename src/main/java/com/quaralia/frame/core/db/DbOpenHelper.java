package com.quaralia.frame.core.db;

import android.content.Context;

import com.quaralia.frame.core.data.AppDatabaseHelper;
import com.quaralia.frame.core.storage.DbHelper;

/**
 * 同 {@link com.quaralia.frame.core.data.AppDbHelper}
 */
public class DbOpenHelper extends DbHelper {

    protected DbOpenHelper(Context context) {
        super(context);
    }

    public static DbOpenHelper getInstance() {
        return AppDatabaseHelper.getInstance();
    }
}
