/*
 * Lists the current user's saved messages from the Frame_Collection table, newest save first, as
 * rows of title and publisher-plus-time. The user GUID read in onCreate scopes both the query and
 * deletions. Tapping a row opens its Url in BaseWebLoader, and a long press offers a delete that
 * removes the record through ConfigStore and reloads the whole list from the database.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.webloader.BaseWebLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏：当前用户收藏的消息，点击打开其页面，长按删除
 */
public class MOACollectionActivity extends MOABaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView listView;
    /**
     * One map per row, keyed by the query's column names (MsgGuid, Title, DateTime, Publisher,
     * Url); the adapter reads it directly, so it must be refilled through loadData.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    CollectionAdapter adapter = new CollectionAdapter();
    String userGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_sign_layout);
        getNbBar().setNBTitle("我的收藏");
        userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadData();
    }

    /**
     * Rebuilds data from scratch on every call, so reloading after a delete cannot leave stale or
     * duplicate rows.
     */
    void loadData() {
        data.clear();
        Cursor cursor = AppDbHelper.getInstance().getWritableDatabase().rawQuery(
                "select MsgGuid, Title, DateTime, Publisher, Url from Frame_Collection where UserGuid = ? order by SavedAt desc",
                new String[]{userGuid});
        while (cursor.moveToNext()) {
            HashMap<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Null columns are stored as empty strings, so a row with no Publisher shows just
                // the time instead of the text null.
                item.put(cursor.getColumnName(i), cursor.getString(i) == null ? "" : cursor.getString(i));
            }
            data.add(item);
        }
        // The maps hold every value, so the cursor is not needed once the loop ends.
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BaseWebLoader.class);
        intent.putExtra("PAGE_URL", data.get(position).get("Url"));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(this).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is the row captured when the long press happened; the reload afterwards
                // rebuilds the list without the deleted entry.
                ConfigStore.deleteMessage(userGuid, data.get(position).get("MsgGuid"));
                loadData();
            }
        }).show();
        // Returning true consumes the long press so the click listener does not also open the
        // page.
        return true;
    }

    class CollectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_setting_item, null);
            }
            HashMap<String, String> item = data.get(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.get("Title"));
            ((TextView) convertView.findViewById(R.id.tvTips)).setText(item.get("Publisher") + " " + item.get("DateTime"));
            return convertView;
        }
    }
}
