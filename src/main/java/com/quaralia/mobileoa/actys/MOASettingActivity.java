/*
 * Shows the settings list built by SettingItemsBuilder, with a logout button as the list footer,
 * and runs each item's own listener on tap. Contact sync progress arrives as a broadcast,
 * registered in onCreate and unregistered in onDestroy. The receiver ends the wait started by
 * synDataAndShowWaitUI and rebuilds the items when sync completes.
 */
package com.quaralia.mobileoa.actys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.SettingItemsBuilder;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.xzrd.action.CommonAction;

import java.util.List;

/**
 * 设置：SettingItemsBuilder给出的设置项，点击执行各项的动作
 */
public class MOASettingActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    List<SetItem> items;
    SetItemAdapter adapter;

    // 通讯录同步进度：-1失败，1完成
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            float percent = intent.getFloatExtra("Percent", 0);
            if (percent < 0) {
                hideLoading();
            } else if (percent >= 1) {
                hideLoading();
                StatusDialogHelper.show(getContext(), "同步成功");
                // items is reassigned rather than mutated. The adapter reads the field on each
                // call, so notifyDataSetChanged picks up the new list.
                items = new SettingItemsBuilder(MOASettingActivity.this).buildSettingItems();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_sign_layout);
        getNbBar().setNBTitle("设置");
        listView = (ListView) findViewById(R.id.lv);
        // items must be set before setAdapter, because setAdapter queries getCount and therefore
        // items.size().
        items = new SettingItemsBuilder(this).buildSettingItems();
        adapter = new SetItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // 退出登录：CommonAction.quitUserPage清除用户信息并关闭本页
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAction.quitUserPage(MOASettingActivity.this);
            }
        });
        // The footer sits after the last item, so positions 0 to items.size() - 1 still map
        // one-to-one onto items. The button handles its own clicks.
        listView.addFooterView(logout);
        // Registered only after adapter exists, because a broadcast reaching the receiver uses
        // adapter. onDestroy unregisters this same receiver.
        registerReceiver(synPercentReceiver, new IntentFilter("BroadCast_SynPercent_Action"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synPercentReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        items.get(position).listener.click();
    }

    /**
     * 清空本地通讯录并重新同步，同步结束前显示等待
     */
    public void synDataAndShowWaitUI() {
        // The wait shown here ends only when the sync receiver gets a Percent below 0 or at least
        // 1.
        showLoading();
        new ContactSyncAction(this).clearLocalData();
    }

    class SetItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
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
            SetItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.tvTips)).setText(item.tips);
            return convertView;
        }
    }
}
