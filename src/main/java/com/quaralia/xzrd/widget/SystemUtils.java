/*
 * Helpers that query ActivityManager and open a detail screen. isAppAlive looks for a running
 * process with a given name, isActivityRunning checks whether an activity is the base of a recent
 * task, and startDetailActivity opens MOAWebInfoDetailActivity with a title and GUID.
 */
package com.quaralia.xzrd.widget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;

import java.util.List;

public class SystemUtils {
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService
                        (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos
                = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            // The match is on the exact process name, so a process whose name adds a suffix to the
            // package name does not count.
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static boolean isActivityRunning(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // resolveActivity returns null when no matching activity is declared; the method then
        // returns false without looking at tasks.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);
            // Only the ten most recent tasks are checked, and only their base activity. An
            // instance sitting higher in a task's stack is not detected.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break; // 说明它已经启动了
                }
            }
        }
        return flag;
    }

    public static void startDetailActivity(Context context, String title, String guid) {
        Intent dialogIntent = new Intent(context, MOAWebInfoDetailActivity.class);
        dialogIntent.putExtra("viewtitle", title);
        // The detail screen receives the title under "viewtitle" and the GUID under "InfoGuid".
        dialogIntent.putExtra("InfoGuid", guid);
        context.startActivity(dialogIntent);
    }
}
