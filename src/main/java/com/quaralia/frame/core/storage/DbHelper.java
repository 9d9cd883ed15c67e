package com.quaralia.frame.core.storage;

import android.content.Context;

import com.quaralia.frame.core.data.AppDatabaseHelper;
import com.quaralia.frame.core.data.AppDbHelper;

/**
 * 同 {@link AppDbHelper}
 */
public class DbHelper extends AppDbHelper {

    protected DbHelper(Context context) {
        super(context);
    }

    public static DbHelper getInstance() {
        return AppDatabaseHelper.getInstance();
    }
}
