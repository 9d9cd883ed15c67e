/*
 * One settings row: a title, an icon, tips text that starts empty, and a listener with a single
 * no-argument click() callback.
 */
package com.quaralia.mobileoa.model;

import android.graphics.drawable.Drawable;

/**
 * 设置页的一行
 */
public class SetItem {

    public String title;
    public Drawable icon;
    public String tips = "";
    public SetItemClickListener listener;

    public SetItem(String title, Drawable icon, SetItemClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public interface SetItemClickListener {
        void click();
    }

}
