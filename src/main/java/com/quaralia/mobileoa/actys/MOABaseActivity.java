/*
 * Extends BaseActivity so that a "viewtitle" intent extra, when present, sets the navigation bar
 * title; base onCreate runs first, before the bar is touched.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;

import com.quaralia.frame.core.app.BaseActivity;

/**
 * 移动办公页面的基类：导航栏标题取自"viewtitle"参数
 */
public class MOABaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("viewtitle");
        // Without the extra, the title stays as the base set it.
        if (title != null) {
            getNbBar().setNBTitle(title);
        }
    }
}
