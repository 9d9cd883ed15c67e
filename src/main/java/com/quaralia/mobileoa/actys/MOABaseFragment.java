/*
 * Gives fragments a shared frame. onCreateView inflates the base layout, finds its content area
 * and status views, and wires the navigation bar's back and right buttons to overridable hooks.
 * Subclasses then call setLayout to add their own layout and inject views. onVisible fires on
 * resume while the fragment is shown and again when it is unhidden. A single lazily built loading
 * dialog is dismissed when the view is destroyed.
 */
package com.quaralia.mobileoa.actys;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.core.app.BaseLayoutUtil;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.theme.ThemeManager;

import butterknife.ButterKnife;

/**
 * 移动办公Fragment的基类：导航栏、内容区、状态提示与加载框
 */
public class MOABaseFragment extends Fragment {

    View rootView;
    ViewGroup baseContent;
    BaseNavigationBar nbBar;
    StatusItem statusItem;
    ProgressDialog loadingDialog;
    protected GridPopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        rootView = inflater.inflate(BaseLayoutUtil.getBaseLayoutId(), container, false);
        baseContent = (ViewGroup) rootView.findViewById(BaseLayoutUtil.getBaseContentId());
        statusItem = new StatusItem(rootView);
        nbBar = new BaseNavigationBar(rootView);
        ThemeManager.applyTheme(nbBar, getActivity());
        nbBar.nbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBBack();
            }
        });
        // One listener serves both right-side views, so clicks on the icon and on the text both
        // reach onNBRight.
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBRight();
            }
        };
        nbBar.nbRight.setOnClickListener(rightListener);
        nbBar.nbRightText.setOnClickListener(rightListener);
        return rootView;
    }

    /**
     * 把布局加到内容区，再注入视图（在onCreateView之后调用）
     */
    public void setLayout(int layoutRes) {
        // Inflates into baseContent and attaches there; baseContent is null until onCreateView
        // runs, so this must come after it.
        LayoutInflater.from(getActivity()).inflate(layoutRes, baseContent, true);
        // Keeps the status layer drawn above the content just added, so status messages are not
        // covered.
        statusItem.layout.bringToFront();
        // Injection comes after inflation because the bound views exist only once the layout is
        // added; it searches the whole root.
        ButterKnife.inject(this, rootView);
    }

    public BaseNavigationBar getNbBar() {
        return nbBar;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public StatusItem getStatusItem() {
        return statusItem;
    }

    public void onNBBack() {
    }

    public void onNBRight() {
    }

    /**
     * 显示到前台时调用
     */
    public void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips onVisible here; onHiddenChanged covers showing it later, so
        // together they cover both ways of becoming visible.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        }
    }

    /**
     * Sets the icon and text, then shows the layer; hideStatus uses GONE, so the hidden layer
     * takes no space.
     */
    public void showStatus(int iconRes, String message) {
        statusItem.ivStatus.setImageResource(iconRes);
        statusItem.tvStatus.setText(message);
        statusItem.layout.setVisibility(View.VISIBLE);
    }

    public void hideStatus() {
        statusItem.layout.setVisibility(View.GONE);
    }

    public void showLoading() {
        // Built once on first use and reused; it cannot be cancelled by the user, so it stays
        // until hideLoading.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        // Repeated calls do not stack dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgress() {
        // Alias that shares the same dialog as showLoading.
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        // Dismisses first, so a dialog that is still showing is not left open after the view is
        // gone.
        hideLoading();
        super.onDestroyView();
    }

    /**
     * 状态提示视图（图标+文字）
     */
    public static class StatusItem {
        View layout;
        ImageView ivStatus;
        TextView tvStatus;

        StatusItem(View root) {
            // Ids are resolved by name through ThemeResources, so the base layout must contain
            // statusLayout, ivStatus and tvStatus.
            layout = root.findViewById(ThemeResources.id("statusLayout"));
            ivStatus = (ImageView) root.findViewById(ThemeResources.id("ivStatus"));
            tvStatus = (TextView) root.findViewById(ThemeResources.id("tvStatus"));
        }

        public ImageView getIvStatus() {
            return ivStatus;
        }
    }
}
