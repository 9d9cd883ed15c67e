/*
 * Looks up the navigation bar's views by name through ThemeResources under a given root and
 * exposes them as public fields. Helpers set the title and background, hide or show the bar, put a
 * custom view in place of the title, and switch the right side between a text button and an icon.
 * A field stays null when its id is absent, and the helpers need the matching views to be present.
 */
package com.quaralia.frame.core.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.core.resource.ThemeResources;

/**
 * 基础布局中的导航栏：返回、标题、右侧图标/文字、自定义区域、搜索框
 */
public class BaseNavigationBar {

    public View root;
    public ImageView nbBack;
    public TextView nbTitle;
    public ImageView nbRight;
    public TextView nbRightText;
    public ViewGroup nbCustomLayout;
    public ViewGroup navLeftCustom;
    public NavSearchBar searchBar;

    /**
     * Pass a root that contains the bar, such as BaseActivity's inflated base layout.
     */
    public BaseNavigationBar(View view) {
        root = view.findViewById(ThemeResources.id("navBar"));
        nbBack = (ImageView) view.findViewById(ThemeResources.id("navBackItem"));
        nbTitle = (TextView) view.findViewById(ThemeResources.id("navTitleItem"));
        nbRight = (ImageView) view.findViewById(ThemeResources.id("navRightItem"));
        nbRightText = (TextView) view.findViewById(ThemeResources.id("navRightTextItem"));
        nbCustomLayout = (ViewGroup) view.findViewById(ThemeResources.id("navCustom"));
        navLeftCustom = (ViewGroup) view.findViewById(ThemeResources.id("navLeftCustom"));
        searchBar = (NavSearchBar) view.findViewById(ThemeResources.id("navSearchBar"));
    }

    public void setNBTitle(String title) {
        nbTitle.setText(title);
    }

    public void setTitle(String title) {
        setNBTitle(title);
    }

    public void setNBBackground(int drawableRes) {
        root.setBackgroundResource(drawableRes);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    /**
     * 用自定义视图替换标题
     */
    public void addNBCustomView(View view) {
        nbTitle.setVisibility(View.GONE);
        // Any earlier custom view is cleared, so the container holds at most one child, which
        // getNBCustomView returns.
        nbCustomLayout.removeAllViews();
        nbCustomLayout.addView(view);
        nbCustomLayout.setVisibility(View.VISIBLE);
    }

    public View getNBCustomView() {
        return nbCustomLayout.getChildCount() > 0 ? nbCustomLayout.getChildAt(0) : null;
    }

    /**
     * Shows the text and hides the icon, replacing the click listener that BaseActivity set, so
     * taps go to this listener instead of onNBRight().
     */
    public void showRightText(Activity activity, String text, View.OnClickListener listener) {
        nbRight.setVisibility(View.GONE);
        nbRightText.setText(text);
        nbRightText.setVisibility(View.VISIBLE);
        nbRightText.setOnClickListener(listener);
    }

    /**
     * The drawable is resolved by name through ThemeResources; as in showRightText, the text is
     * hidden and the icon's listener is replaced.
     */
    public void showRightIcon(Activity activity, String drawableName, View.OnClickListener listener) {
        nbRightText.setVisibility(View.GONE);
        nbRight.setImageResource(ThemeResources.getDrawableId(drawableName));
        nbRight.setVisibility(View.VISIBLE);
        nbRight.setOnClickListener(listener);
    }
}
