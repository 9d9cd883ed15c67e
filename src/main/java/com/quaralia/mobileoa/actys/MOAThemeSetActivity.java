/*
 * Lists the themes from ThemeManager.getThemes as image rows and marks the one ThemeManager
 * reports as selected. Tapping a row's image calls selectTheme, which saves that theme's id,
 * redraws the list so the mark moves to the new row, and then calls initNB from the base class.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.theme.ThemeInfo;
import com.quaralia.frame.theme.ThemeManager;

import java.util.List;

/**
 * 主題設定
 */
public class MOAThemeSetActivity extends MOABaseActivity {

    ListView themeListView;
    List<ThemeInfo> itemList;
    ThemeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().setNBTitle("主题选择");
        setLayout(R.layout.moa_theme);

        themeListView = (ListView) findViewById(R.id.themeListView);
        itemList = ThemeManager.getThemes();
        adapter = new ThemeListAdapter();
        themeListView.setAdapter(adapter);
    }

    /**
     * position indexes itemList, the same list the adapter draws, so it must be below
     * itemList.size().
     */
    public void selectTheme(int position) {
        ThemeInfo selectItem = itemList.get(position);
        ThemeManager.saveThemeId(selectItem.themeId);
        // Redrawing reruns getView for the visible rows, where isThemeSelected now matches the
        // saved id.
        adapter.notifyDataSetChanged();
        initNB();
    }

    /**
     * Holds the two image views of one row; it is kept in the row's tag so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public ImageView themeBgItem;
        public ImageView isSelectedItem;
    }

    class ThemeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null convertView inflates a new row and stores its holder in the tag; a recycled
            // row reuses the holder it already carries.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_themelist_adapter, null);
                holder.themeBgItem = (ImageView) convertView.findViewById(R.id.themeBgItem);
                holder.isSelectedItem = (ImageView) convertView.findViewById(R.id.isSelectedItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ThemeInfo info = itemList.get(position);
            holder.themeBgItem.setImageResource(ThemeResources.getThemeBgResId(info.navBarImage));
			
			if (ThemeManager.isThemeSelected(info.themeId)) {
                holder.isSelectedItem.setVisibility(View.VISIBLE);
            } else {
                holder.isSelectedItem.setVisibility(View.GONE);
            }
			
			// The listener is replaced on every bind, so a recycled row selects the theme at the
			// position it now shows.
			holder.themeBgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTheme(position);
                }
            });
			
            return convertView;
        }
    }
}
