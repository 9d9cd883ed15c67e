/*
 * Base Activity that inflates a shared frame holding a navigation bar, a content area and a status
 * overlay. Subclasses then add their own layout with setLayout(). Taps on the back and right-side
 * navigation items go to onNBBack() and onNBRight(), which subclasses override. One non-cancelable
 * progress dialog is shown by showLoading() and dismissed by hideLoading() and in onDestroy.
 */
package com.quaralia.frame.core.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.theme.ThemeManager;

import butterknife.ButterKnife;

/**
 * 带导航栏、状态提示（图标+文字）和加载框的Activity基类
 */
public class BaseActivity extends Activity {

    View rootView;
    ViewGroup baseContent;
    BaseNavigationBar nbBar;
    View statusLayout;
    ImageView ivStatus;
    TextView tvStatus;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and content ids come from BaseLayoutUtil, and the status view ids are looked up
        // by name through ThemeResources, so the same code serves different themed layouts.
        rootView = LayoutInflater.from(this).inflate(BaseLayoutUtil.getBaseLayoutId(), null);
        setContentView(rootView);
        baseContent = (ViewGroup) rootView.findViewById(BaseLayoutUtil.getBaseContentId());
        statusLayout = rootView.findViewById(ThemeResources.id("statusLayout"));
        ivStatus = (ImageView) rootView.findViewById(ThemeResources.id("ivStatus"));
        tvStatus = (TextView) rootView.findViewById(ThemeResources.id("tvStatus"));
        nbBar = new BaseNavigationBar(rootView);
        nbBar.nbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBBack();
            }
        });
        // The right icon and the right text share this listener, so either one triggers
        // onNBRight() until a caller replaces it.
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBRight();
            }
        };
        nbBar.nbRight.setOnClickListener(rightListener);
        nbBar.nbRightText.setOnClickListener(rightListener);
        // Runs after the bar's views and listeners exist, because applyTheme receives the bar.
        initNB();
    }

    public void initNB() {
        ThemeManager.applyTheme(getNbBar(), this);
    }

    /**
     * 把布局加到内容区，再注入视图
     */
    public void setLayout(int layoutRes) {
        // The layout is attached inside the content area. statusLayout is then raised so the
        // overlay stays above the new content, and ButterKnife injection runs only once the views
        // exist.
        LayoutInflater.from(this).inflate(layoutRes, baseContent, true);
        statusLayout.bringToFront();
        ButterKnife.inject(this);
    }

    public BaseNavigationBar getNbBar() {
        return nbBar;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    public void onNBBack() {
        finish();
    }

    public void onNBRight() {
    }

    public void showStatus(int iconRes, String message) {
        ivStatus.setImageResource(iconRes);
        tvStatus.setText(message);
        statusLayout.setVisibility(View.VISIBLE);
    }

    public void hideStatus() {
        statusLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        // The dialog is created once and reused; the isShowing check keeps repeated calls from
        // showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Any open loading dialog is dismissed before the Activity is destroyed, so it does not
        // outlive the window.
        hideLoading();
        super.onDestroy();
    }
}
