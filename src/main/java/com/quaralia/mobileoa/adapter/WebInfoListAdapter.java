/*
 * Binds information rows to their title and date and colors the title by read state, so the list
 * shows which items have been opened. Rows come from the shared list in order.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoModel;

import java.util.List;

/**
 * 信息列表；已读（IsRead 为 "1"）的标题显示为灰色
 */
public class WebInfoListAdapter extends BaseAdapter {
    Context context;
    List<MOAWebInfoModel> list;

    public WebInfoListAdapter(Context context, List<MOAWebInfoModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_webinfo_list_adapter, null);
        }
        MOAWebInfoModel model = list.get(position);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(model.Title);
        // Both colors are set explicitly because rows are reused; only "1" counts as read, so null
        // shows black.
        tvTitle.setTextColor("1".equals(model.IsRead) ? Color.GRAY : Color.BLACK);
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(model.InfoDate);
        return convertView;
    }
}
