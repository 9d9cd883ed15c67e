/*
 * Backs the app grid. Each cell shows the module's remote icon through ImageLoader, its name, and
 * a badge read from ConfigStore under the model's className. Whatever code stores a count under
 * that key controls the badge the next time the grid is drawn.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 应用九宫格；角标为以 className 为键存下的数量
 */
public class AppGridAdapter extends BaseAdapter {
    public List<MOAAppConfigModel> appList;
    Context context;

    public AppGridAdapter(List<MOAAppConfigModel> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int i) {
        return appList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are reused through convertView, so the badge is set on both branches below;
            // otherwise a recycled cell could keep an old count.
            convertView = LayoutInflater.from(context).inflate(R.layout.moa_app_grid_adapter, null);
        }
        MOAAppConfigModel model = appList.get(position);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvTips = (TextView) convertView.findViewById(R.id.tvTips);
        ImageLoader.getInstance().displayImage(model.imageUrl, ivIcon, ServiceConfig.buildImageOptions(R.drawable.moa_app_default_icon));
        tvName.setText(model.moduleName);
        // A null className is looked up as "" instead of being passed as null.
        String count = ConfigStore.getConfigValue(model.className == null ? "" : model.className);
        // The badge is hidden for "" and "0" and otherwise shows the raw stored text, e.g. "3"
        // shows 3.
        if (count.equals("") || count.equals("0")) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setText(count);
            tvTips.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
