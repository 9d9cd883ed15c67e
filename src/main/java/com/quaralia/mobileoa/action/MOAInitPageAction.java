/*
 * Starts InitActivity on top of the given activity, without finishing it or adding intent flags.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.xzrd.actys.InitActivity;

/**
 * 重新打开启动页
 */
public class MOAInitPageAction {

    public static void openInitPage(Activity activity) {
        activity.startActivity(new Intent(activity, InitActivity.class));
    }

}
