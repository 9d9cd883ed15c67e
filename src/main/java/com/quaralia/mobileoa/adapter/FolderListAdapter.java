/*
 * Shows each folder's FolderName in a single text row and reuses convertView when the list hands
 * one back. The list is held by reference, so a caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;

import java.util.List;

/**
 * 网络硬盘文件夹列表
 */
public class FolderListAdapter extends BaseAdapter {
    Context context;
    List<MOANetDiskFolderInfoModel> list;

    public FolderListAdapter(Context context, List<MOANetDiskFolderInfoModel> list) {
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(list.get(position).FolderName);
        return convertView;
    }
}
