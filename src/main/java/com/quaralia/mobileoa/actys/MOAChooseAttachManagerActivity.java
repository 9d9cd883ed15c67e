/*
 * Shows a list of attachment sources, each with an icon, and opens MOAChooseAttachListActivity for
 * the one tapped. There are four entries, or five when MOABaseInfo.isWxxEnable() returns 1. titles
 * and iconRes are parallel arrays read by list position, and onItemClick's switch must keep their
 * order. The chosen label is passed as both the "viewtitle" and "type" extras under request code
 * 1000. When that screen returns result code 1000, this one closes as well.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAChooseAttachManagerActivity extends MOABaseActivity
        implements AdapterView.OnItemClickListener {
    AttacthAdapter adapter;
    /**
     * Parallel to iconRes by index. getCount takes its length from titles, so iconRes must hold at
     * least as many entries.
     */
    String[] titles = {"待办", "邮件", "分类信息", "网络硬盘"};
    int[] iconRes = {R.drawable.moa_attacth_icon_todo,
            R.drawable.moa_attacth_icon_mail, R.drawable.moa_attacth_icon_classify,
            R.drawable.moa_attacth_icon_netdisk};
    @InjectView(R.id.moa_attach_manager_listview)
    ListView listView;
    @InjectView(R.id.moa_attach_manager_tab_layout)
    LinearLayout tabLayout;
    @InjectView(R.id.moa_attach_manager_tab_layout_line)
    LinearLayout tabLayoutLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager);
        getNbBar().setNBTitle("附件库");
        listView.setOnItemClickListener(this);
        // Both tab rows are hidden, so the screen shows only the source list.
        tabLayout.setVisibility(View.GONE);
        tabLayoutLine.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        // A value of 1 swaps in five-entry arrays. This happens before the adapter is built, so
        // getCount sees the final length.
        if (MOABaseInfo.isWxxEnable() == 1) {
            titles = new String[]{"待办", "邮件", "分类信息", "网络硬盘", "微消息"};
            iconRes = new int[]{R.drawable.moa_attacth_icon_todo,
                    R.drawable.moa_attacth_icon_mail,
                    R.drawable.moa_attacth_icon_classify,
                    R.drawable.moa_attacth_icon_netdisk,
                    R.drawable.moa_attacth_icon_other};
        }

        adapter = new AttacthAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Each row shows titles[position] with iconRes[position]. A recycled row reuses the views
     * cached in its tag.
     */
    public class AttacthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Returns the position itself, not the title. onItemClick relies on position alone.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.moa_netdisk_rootfolder_adapter, null);
                holder = new ViewHodler();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                // A recycled view always carries a holder, because each freshly inflated view gets
                // one via setTag.
                holder = (ViewHodler) convertView.getTag();
            }
            String title = titles[position];
            holder.tv.setText(title);
            holder.iv.setImageResource(iconRes[position]);
            return convertView;
        }

        class ViewHodler {
            TextView tv;
            ImageView iv;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MOAChooseAttachListActivity.class);
        // The cases follow the titles order. Case 4 can only be reached when the fifth entry was
        // added. Any other position starts the list screen without extras.
        switch (position) {
            case 0:
                intent.putExtra("viewtitle", "待办");
                intent.putExtra("type", "待办");
                break;
            case 1:
                intent.putExtra("viewtitle", "邮件");
                intent.putExtra("type", "邮件");
                break;
            case 2:
                intent.putExtra("viewtitle", "分类信息");
                intent.putExtra("type", "分类信息");
                break;
            case 3:
                intent.putExtra("viewtitle", "网络硬盘");
                intent.putExtra("type", "网络硬盘");
                break;
            case 4:
                intent.putExtra("viewtitle", "微消息");
                intent.putExtra("type", "微消息");
                break;
            default:
                break;
        }
        startActivityForResult(intent, 1000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1000 to close this screen; any other result leaves the list open for
        // another pick.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }

}
