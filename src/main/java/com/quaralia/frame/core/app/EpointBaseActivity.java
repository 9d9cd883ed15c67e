/*
 * Base Activity that inflates the shared "frm_baselayout" as its root view and wires a
 * NavigationBar whose back button finishes the activity. Subclasses call super.onCreate first,
 * then setLayout to put their own content into the "subContent" frame.
 */
package com.quaralia.frame.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.frame.core.controls.NavigationBar;
import com.quaralia.frame.core.resource.ThemeResources;

/**
 * 提供导航栏的Activity的基类
 */
public class EpointBaseActivity extends Activity {
    /**
     * Null until onCreate runs, so setLayout must not be called before super.onCreate.
     */
    FrameLayout subContent;
    NavigationBar epointNavigationbar;
    public View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.加载base_layout
        rootView = LayoutInflater.from(this).inflate(ThemeResources.getLayoutId("frm_baselayout"), null);
        setContentView(rootView);

        //2.找到子布局
        subContent = (FrameLayout) rootView.findViewById(ThemeResources.getViewId("subContent"));

        //3 初始化导航栏
        epointNavigationbar = new NavigationBar(rootView);
        epointNavigationbar.setBackClickListener(new NavigationBar.NavClickListener() {
            @Override
            public void onClick() {
                EpointBaseActivity.this.finish();
            }
        });

    }

    public NavigationBar getEpointNavigationbar() {
        return epointNavigationbar;
    }

    /**
     * Each call appends another child rather than replacing earlier ones. Inflating with a null
     * parent means the layout's root layout params are not applied.
     */
    public void setLayout(final int resId) {
        View view = LayoutInflater.from(this).inflate(resId, null);
        subContent.addView(view);
    }

}
