/*
 * Lists pending items with three text fields per row, taken straight from each model: title,
 * sender name and send time. The position doubles as the item id, and the list reference is shared
 * with the caller.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATodoHandleModel;

import java.util.List;

/**
 * 待办列表
 */
public class TodoHandleAdapter extends BaseAdapter {
    List<MOATodoHandleModel> list;
    Context context;

    public TodoHandleAdapter(List<MOATodoHandleModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // This is the size of the shared list at call time, so changes only show after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is used without inflating again; all three fields are overwritten
            // below, so no old text is left.
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_todo_list_adapter, null);
        }
        MOATodoHandleModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(model.Title);
        ((TextView) convertView.findViewById(R.id.tvSender)).setText(model.SenderName);
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(model.SendTime);
        return convertView;
    }
}
