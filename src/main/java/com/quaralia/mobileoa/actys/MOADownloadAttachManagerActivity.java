/*
 * Drives an attachment screen with two tabs: a category list of downloaded attachments and a list
 * of unfinished download tasks. switchTab swaps the adapter and the underline, and the activity
 * registers with the DownloadManager singleton so each start, pause, error, finish and percent
 * callback redraws the current list. Tapping a category opens MOADownloadAttachListActivity for
 * that source and relays its OK result back; tapping an unfinished task pauses it if running and
 * restarts it otherwise. Progress text is kept per task id in percents and read by the downloading
 * adapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadManager;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.mobileoa.action.DownloadRecordManager;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附件管理：已下载（按来源分类，进入MOADownloadAttachListActivity）和下载中（点击暂停/继续）两页。
 * "Download"为true时先显示下载中；带"from"时选中的文件以"path"返回给调用方。
 */
public class MOADownloadAttachManagerActivity extends MOABaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, DownloadListener {

    /**
     * Each title is both the row label and the type passed to the list screen; iconRes is indexed
     * by the same position, so both arrays must have equal length.
     */
    String[] titles = {"待办", "邮件", "分类信息", "网络硬盘"};
    int[] iconRes = {R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail,
            R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk};
    ListView listView;
    View tabFinished;
    View tabDownloading;
    View lineFinished;
    View lineDownloading;
    /**
     * Which tab is shown; onItemClick and onFinish branch on it.
     */
    boolean showDownloading;
    DownloadRecordManager downLoadAction;
    NetDiskAction netDiskAction;
    ArrayList<DownloadTask> unfinished = new ArrayList<DownloadTask>();
    /**
     * Latest percent text per task id, filled by onPercent; entries are kept after a task stops
     * and are shown only while isDownloading is true.
     */
    HashMap<Long, String> percents = new HashMap<Long, String>();
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager);
        getNbBar().setNBTitle("附件管理");
        // A value of 1 adds a fifth category with its own icon, replacing both arrays together.
        if (MOABaseInfo.isWxxEnable() == 1) {
            titles = new String[]{"待办", "邮件", "分类信息", "网络硬盘", "微消息"};
            iconRes = new int[]{R.drawable.moa_attacth_icon_todo, R.drawable.moa_attacth_icon_mail,
                    R.drawable.moa_attacth_icon_classify, R.drawable.moa_attacth_icon_netdisk,
                    R.drawable.moa_attacth_icon_other};
        }
        listView = (ListView) findViewById(R.id.moa_attach_manager_listview);
        tabFinished = findViewById(R.id.moa_attach_manager_tab_finished);
        tabDownloading = findViewById(R.id.moa_attach_manager_tab_downloading);
        lineFinished = findViewById(R.id.moa_attach_manager_tab_line_finished);
        lineDownloading = findViewById(R.id.moa_attach_manager_tab_line_downloading);
        tabFinished.setOnClickListener(this);
        tabDownloading.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        downLoadAction = new DownloadRecordManager(this);
        netDiskAction = new NetDiskAction(this);
        // This registration must stay paired with the unregister in onDestroy.
        DownloadManager.getInstance(this).register(this);
        switchTab(getIntent().getBooleanExtra("Download", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance(this).unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the downloading tab, including the finished tab, shows the finished
        // categories.
        switchTab(v == tabDownloading);
    }

    /**
     * A new adapter is created on every switch; the unfinished task list is reloaded only when the
     * downloading tab is chosen, so the finished tab leaves the old list in place.
     */
    void switchTab(boolean downloading) {
        showDownloading = downloading;
        lineFinished.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
        lineDownloading.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        if (downloading) {
            unfinished = downLoadAction.getUnfinishedTasks();
            adapter = new DownloadingAdapter();
        } else {
            adapter = new CategoryAdapter();
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showDownloading) {
            // 下载中的任务点击暂停，其它的重新下载
            DownloadTask task = unfinished.get(position);
            if (DownloadManager.getInstance(this).isDownloading(task.id)) {
                downLoadAction.stopDownloadTask(task.id);
            } else {
                downLoadAction.downloadSilently(task.url, task.name, task.type, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(this, MOADownloadAttachListActivity.class);
            intent.putExtra("viewtitle", titles[position]);
            intent.putExtra("type", titles[position]);
            // The caller's from extra is forwarded as is to the list screen.
            intent.putExtra("from", getIntent().getStringExtra("from"));
            startActivityForResult(intent, 1003);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the list screen is passed up with its data intent and this screen
        // closes, so the file chosen two screens down reaches the original caller.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onStart(long id, int length) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish(long id, String localPath) {
        if (showDownloading) {
            // A finished task leaves the unfinished list, so it is reloaded; on the category tab
            // nothing changes.
            unfinished = downLoadAction.getUnfinishedTasks();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause(long id) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(long id, String msg) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPercent(long id, int finished, int total) {
        // Appends a percent sign to formatPercent's text and keys it by task id, then redraws.
        percents.put(id, downLoadAction.formatPercent(finished, total) + "%");
        adapter.notifyDataSetChanged();
    }

    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
            }
            ((ImageView) convertView.findViewById(R.id.iv)).setImageResource(iconRes[position]);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(titles[position]);
            return convertView;
        }
    }

    class DownloadingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return unfinished.size();
        }

        @Override
        public Object getItem(int position) {
            return unfinished.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_download_adapter, null);
            }
            DownloadTask task = unfinished.get(position);
            boolean running = DownloadManager.getInstance(getContext()).isDownloading(task.id);
            ((ImageView) convertView.findViewById(R.id.moa_download_adapter_filetype_icon))
                    .setImageBitmap(netDiskAction.getFileIcon(task.name));
            ((TextView) convertView.findViewById(R.id.moa_download_adapter_filename)).setText(task.name);
            String size = FileUtil.formatSize(task.fileSize);
            // Only a running task with a recorded percent shows it, as the percent, two spaces,
            // then the formatted size; otherwise just the size is shown.
            if (running && percents.containsKey(task.id)) {
                size = percents.get(task.id) + "  " + size;
            }
            ((TextView) convertView.findViewById(R.id.moa_download_adapter_size)).setText(size);
            ((ImageView) convertView.findViewById(R.id.moa_download_adapter_status_icon))
                    .setImageResource(running ? R.drawable.moa_download_pause : R.drawable.moa_download_start);
            return convertView;
        }
    }
}
