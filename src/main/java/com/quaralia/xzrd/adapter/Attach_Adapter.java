/*
 * List adapter for attachments. Each row shows an icon chosen by AttachType, the file name and the
 * date. The adapter keeps the caller's list itself, so changes made to that list appear after
 * notifyDataSetChanged.
 */
package com.quaralia.xzrd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.xzrd.model.Attachments;

import java.util.List;

/**
 * 附件列表：图标（按AttachType：1音频，2视频，其他文件）、名称、日期
 */
public class Attach_Adapter extends BaseAdapter {

    List<Attachments> list;
    Activity activity;

    public Attach_Adapter(List<Attachments> list, Activity activity) {
        this.list = list;
        this.activity = activity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Every field is rebound on each
        // call, so a recycled row shows nothing from its previous item.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.attach_item, parent, false);
        }
        Attachments attachment = list.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ivAttachIcon);
        // The literal is compared against the field, so a null AttachType raises no error and
        // falls through to the file icon.
        if ("1".equals(attachment.AttachType)) {
            icon.setImageResource(R.drawable.attach_icon_audio);
        } else if ("2".equals(attachment.AttachType)) {
            icon.setImageResource(R.drawable.attach_icon_video);
        } else {
            icon.setImageResource(R.drawable.attach_icon_file);
        }
        ((TextView) convertView.findViewById(R.id.tvAttachName)).setText(attachment.AttFileName);
        ((TextView) convertView.findViewById(R.id.tvAttachDate)).setText(attachment.FileDate);
        return convertView;
    }
}
