/*
 * Edits the list of attachments to upload, each one a map of name, attachGuid and path. The list
 * comes from the launching intent or starts empty. The right navigation button opens a file
 * chooser, and the chosen file is appended; swiping a row offers delete. After every change,
 * updateResult refreshes the adapter and resets the activity result, so leaving the screen returns
 * the current list.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralin.FileChooseActivity;
import com.quaralia.frame.R;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 待上传附件：右上角添加本地文件，左滑删除；"selectedAttach"（name/attachGuid/path）传入并随RESULT_OK返回
 */
public class MOAAttachUploadActivity extends MOABaseActivity {

    SwipeMenuListView lv;
    /**
     * Shared by the adapter, the swipe delete and the returned result; the adapter reads it
     * directly, so every change needs notifyDataSetChanged.
     */
    List<HashMap<String, Object>> attachList;
    AttachAdapter adapter = new AttachAdapter();
    /**
     * Used for file icons; dpToPx is called statically.
     */
    NetDiskAction netDiskAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_addattach_layout);
        getNbBar().nbRightText.setText("添加");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        // Unchecked cast: getView later casts each entry's name and path to String.
        attachList = (List<HashMap<String, Object>>) getIntent().getSerializableExtra("selectedAttach");
        // A missing extra gives a fresh list, so the screen can start empty.
        if (attachList == null) {
            attachList = new ArrayList<HashMap<String, Object>>();
        }
        netDiskAction = new NetDiskAction(this);
        lv = (SwipeMenuListView) findViewById(R.id.lv);
        lv.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The delete button is 90 dp wide, converted to pixels for the current screen.
                deleteItem.setWidth(NetDiskAction.dpToPx(90, getContext()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes attachList directly, because each row shows the entry at the
                // same index.
                attachList.remove(position);
                updateResult();
            }
        });
        lv.setAdapter(adapter);
        // Called once at creation, so even an unchanged list goes back with RESULT_OK.
        updateResult();
    }

    @Override
    public void onNBRight() {
        // Request code 1 must match the check in onActivityResult; the root path and title come
        // from the current theme.
        FileChooseActivity.start(getActivity(), 1, ThemeManager.getCurrentTheme().fileRootPath,
                ThemeManager.getCurrentTheme().fileTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 adds an entry; a null path extra would make new File
        // throw.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            HashMap<String, Object> attach = new HashMap<String, Object>();
            attach.put("name", new File(path).getName());
            // Each added file gets a fresh random guid, so the same path chosen twice yields two
            // distinct entries.
            attach.put("attachGuid", UUID.randomUUID().toString());
            attach.put("path", path);
            attachList.add(attach);
            updateResult();
        }
    }

    /**
     * 每次变动都更新返回结果，返回键离开时带回完整列表
     */
    void updateResult() {
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // The cast relies on the list being Serializable, which holds for the ArrayList created
        // above.
        intent.putExtra("selectedAttach", (Serializable) attachList);
        setResult(RESULT_OK, intent);
    }

    class AttachAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attachList.size();
        }

        @Override
        public Object getItem(int position) {
            return attachList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; icon, name and size are all rewritten below, so no stale
            // values remain.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.moa_email_addattach_adapter, null);
            }
            String name = (String) attachList.get(position).get("name");
            String path = (String) attachList.get(position).get("path");
            ((ImageView) convertView.findViewById(R.id.ivAttachIcon)).setImageBitmap(netDiskAction.getFileIcon(name));
            ((TextView) convertView.findViewById(R.id.tvFileName)).setText(name);
            ((TextView) convertView.findViewById(R.id.tvFileLength)).setText(FileUtil.formatSize(new File(path).length()));
            return convertView;
        }
    }
}
