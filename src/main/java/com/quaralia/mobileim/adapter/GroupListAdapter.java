/*
 * Backs a list of groups or discussion groups. Each row shows the same group icon and the model's
 * group name, and row views handed back by the list view are reused. The adapter keeps the
 * caller's list reference rather than a copy, so changes to that list show up once the caller
 * calls notifyDataSetChanged.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.model.IMGroupInfoModel;

import java.util.List;

/**
 * 群组/讨论组列表
 */
public class GroupListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<IMGroupInfoModel> list;

    public GroupListAdapter(Context context, List<IMGroupInfoModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_groups_item_view, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_im_group);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).groupname);
        return convertView;
    }
}
