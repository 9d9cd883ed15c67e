/*
 * Splash screen that shows the init layout without the nav bar. On API levels below Jelly Bean it
 * shows a compatibility dialog whose one button finishes the activity, so MainActivity is never
 * reached. Otherwise it schedules a delayed switch to MainActivity.
 */
package com.quaralia.xzrd.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 闪屏页.
 */
public class InitActivity extends MOABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_init);
        getNbBar().hide();
        // JELLY_BEAN is API 16, so only devices on API 15 or lower take the dialog branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("当前系统不支持网上申报要求最低版本");
            builder.setTitle("兼容性提示");
            // Finishing the activity from the dialog button ends the splash without opening any
            // other screen.
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        } else {
            // After a 2000 ms delay it opens MainActivity and finishes the splash, so Back does
            // not return here; a splash already left (Back) opens nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    InitActivity.this.finish();
                }
            }, 2000);
        }

    }
}
