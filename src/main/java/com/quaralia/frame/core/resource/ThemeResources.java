/*
 * Looks up resource IDs in the application's own package by name and type through
 * Resources.getIdentifier. Each getter passes a fixed type such as layout, id, string, drawable,
 * color or style to find, so a name that does not exist gives 0. getBackgroundRes first picks a
 * ThemeInfo from ThemeManager's list, then resolves its navBarImage as a drawable.
 */
package com.quaralia.frame.core.resource;

import android.content.Context;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.theme.ThemeInfo;
import com.quaralia.frame.theme.ThemeManager;

/**
 * 按名称查找应用包中的资源ID，找不到返回0
 */
public class ThemeResources {

    /**
     * Uses the application context from AppUtil rather than any caller's context. getIdentifier
     * returns 0 when no resource of that name and type exists.
     */
    static int find(String name, String type) {
        Context context = AppUtil.getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return find(name, "layout");
    }

    public static int getViewId(String name) {
        return find(name, "id");
    }

    public static int getStringId(String name) {
        return find(name, "string");
    }

    public static int getDrawableId(String name) {
        return find(name, "drawable");
    }

    public static int getColorId(String name) {
        return find(name, "color");
    }

    public static int getId(String name) {
        return getViewId(name);
    }

    public static int layout(String name) {
        return getLayoutId(name);
    }

    public static int id(String name) {
        return getViewId(name);
    }

    public static int color(String name) {
        return getColorId(name);
    }

    public static int style(String name) {
        return find(name, "style");
    }

    public static int getThemeBgResId(String name) {
        return getDrawableId(name);
    }

    /**
     * 主题导航栏图片的drawable，未知主题取第一个主题
     */
    public static int getBackgroundRes(String themeId) {
        // The first theme is the fallback, so an unknown or null themeId keeps it. The loop stops
        // at the first theme whose id matches.
        ThemeInfo result = ThemeManager.getThemes().get(0);
        for (ThemeInfo theme : ThemeManager.getThemes()) {
            if (theme.id.equals(themeId)) {
                result = theme;
                break;
            }
        }
        return getDrawableId(result.navBarImage);
    }
}
