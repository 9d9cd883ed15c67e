/*
 * Renders EMGroup items with a fixed group icon and the group name. A recycled row is reused when
 * one is supplied; otherwise im_groups_item_view is inflated.
 */
package com.quaralia.easeim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.quaralia.frame.R;

import java.util.List;

/**
 * 环信群组列表
 */
public class EaseGroupAdapter extends ArrayAdapter<EMGroup> {

    public EaseGroupAdapter(Context context, int resource, List<EMGroup> groups) {
        super(context, resource, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the item layout's root element
            // are not applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.im_groups_item_view, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_im_group);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getGroupName());
        return convertView;
    }
}
