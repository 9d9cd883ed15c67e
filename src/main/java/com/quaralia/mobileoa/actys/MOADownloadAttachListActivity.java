/*
 * Shows the finished downloads for the list type passed in the Intent's "type" extra, narrowed by
 * a row of category tabs that reload the list and slide an underline under the chosen tab. Tapping
 * a row opens the file, or, when the Intent has a "from" extra, returns the file's path as the
 * activity result. Each row's button stores its task in selectDownloadModel and opens an action
 * sheet, whose choice arrives in onItemClick(int) as delete, open, rename or clear list. Every
 * change replaces data with a fresh query from DownloadRecordManager and then notifies the
 * adapter, which reads data by index.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.actionsheet.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.core.download.DownloadTask;
import com.quaralia.frame.core.sort.FileOpener;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.mobileoa.action.DownloadRecordManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * @Description: 已经下载附件的
 */
public class MOADownloadAttachListActivity extends MOABaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ActionSheetDialog.OnItemClickListener {
    // 已经下载完成的附件列表
    @InjectView(R.id.moa_attach_manager_listview)
    ListView listView;
    //全部、文档、图片、音乐、视频、其它
    @InjectView(R.id.moa_attach_manager_list_all)
    LinearLayout allLayout;
    @InjectView(R.id.moa_attach_manager_list_doc)
    LinearLayout docLayout;
    @InjectView(R.id.moa_attach_manager_list_photo)
    LinearLayout photoLayout;
    @InjectView(R.id.moa_attach_manager_list_music)
    LinearLayout musicLayout;
    @InjectView(R.id.moa_attach_manager_list_video)
    LinearLayout videoLayout;
    @InjectView(R.id.moa_attach_manager_list_other)
    LinearLayout otherLayout;
    @InjectView(R.id.moa_attach_manager_finish_line_all)
    LinearLayout line;
    @InjectView(R.id.moa_attach_manager_finish_line_doc)
    LinearLayout docLine;
    @InjectView(R.id.moa_attach_manager_finish_line_photo)
    LinearLayout photoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_music)
    LinearLayout musicLine;
    @InjectView(R.id.moa_attach_manager_finish_line_video)
    LinearLayout videoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_other)
    LinearLayout otherLine;
    /**
     * Also chooses the reload query: "" uses getFinishedTasksByType, while any of the FILE_TYPE_
     * strings set in onClick uses getFinishedTasksByTypeAndFileType.
     */
    String currentFileType; //当前选中的文件类型，空字符串表示全部
    String currentType;  //列表类型，来自Intent的type参数
    AttacthDownloadAdapter adapter;
    /**
     * Replaced by each reload rather than changed in place, so every assignment must be followed
     * by adapter.notifyDataSetChanged().
     */
    ArrayList<DownloadTask> data;
    DownloadRecordManager downLoadAction;
    /**
     * Row whose button was tapped last; it is set before the action sheet is shown and stays null
     * until a button is tapped.
     */
    DownloadTask selectDownloadModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Click listeners are attached only after setLayout, and currentType, currentFileType and
        // downLoadAction are set before initData, which queries with them.
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager_list);
        setTheme(R.style.ActionSheetStyleIOS7);
        allLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        // May be null when the caller sends no "type" extra; it is passed on unchanged to every
        // query.
        currentType = getIntent().getStringExtra("type");
        currentFileType = "";
        downLoadAction = new DownloadRecordManager(this);
        initViews();
        initData();
    }

    void initViews() {
        listView.setOnItemClickListener(this);
    }

    /**
     * Loads the unfiltered list, matching the empty currentFileType, before the adapter is
     * attached, because getCount reads data.size().
     */
    void initData() {
        adapter = new AttacthDownloadAdapter();
        data = downLoadAction.getFinishedTasksByType(currentType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The "All" tab has its own query without a file type; each of the other tabs sets a
        // category string and then shares the query at the end of the else branch.
        if (v == allLayout) { //全部
            currentFileType = "";
            data = downLoadAction.getFinishedTasksByType(currentType);
            adapter.notifyDataSetChanged();
            startAnimToLayout(line);
        } else {
            if (v == docLayout) {
                currentFileType = "FILE_TYPE_OFFICE";
                startAnimToLayout(docLine);
            } else if (v == photoLayout) {
                currentFileType = "FILE_TYPE_PHOTO";
                startAnimToLayout(photoLine);
            } else if (v == musicLayout) {
                currentFileType = "FILE_TYPE_MUSIC";
                startAnimToLayout(musicLine);
            } else if (v == videoLayout) {
                currentFileType = "FILE_TYPE_VIDEO";
                startAnimToLayout(videoLine);
            } else if (v == otherLayout) {
                currentFileType = "FILE_TYPE_OTHER";
                startAnimToLayout(otherLine);
            }
            data = downLoadAction.getFinishedTasksByTypeAndFileType(currentType, currentFileType);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only `line` is ever moved; the per-tab line views supply only their x positions. For
     * example, if docLine sits at x = 120, line animates translationX from its current x to 120
     * over 200 ms, and the "All" tab animates it back to 0.
     */
    void startAnimToLayout(final LinearLayout lay) {
        if (line == lay) {
            ObjectAnimator cellExpand = ObjectAnimator.ofFloat(line, "translationX", line.getX(), 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.playTogether(cellExpand);
            set.start();
        } else {
            ObjectAnimator cellExpand = ObjectAnimator.ofFloat(line, "translationX", line.getX(), lay.getX());
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.playTogether(cellExpand);
            set.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes data directly, so data must be the same list the adapter last drew.
        DownloadTask model = data.get(position);
        //如果带有from参数，则返回文件路径。否则直接打开文件
        if (TextUtils.isEmpty(this.getIntent().getStringExtra("from"))) {
            FileOpener.openFile(MOADownloadAttachListActivity.this, model.localPath);
        } else {
            Intent intent = new Intent(MOADownloadAttachListActivity.this, MOADownloadAttachManagerActivity.class);
            // The caller reads the chosen file from the "path" extra after RESULT_OK.
            intent.putExtra("path", model.localPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(int which) {
        // which follows the order of the items array built in the row button's listener: 0 delete,
        // 1 open, 2 rename, 3 clear list.
        if (which == 0) {
            // The stored record is removed first; the file on disk is deleted only if it still
            // exists.
            downLoadAction.delete(selectDownloadModel.id);
            File f = new File(selectDownloadModel.localPath);
            if (f.exists()) {
                f.delete();
            }
            // Reloads with the same query as the current tab, so the list stays filtered after the
            // deletion.
            if ("".equals(currentFileType)) {
                data = downLoadAction.getFinishedTasksByType(currentType);
            } else {
                data = downLoadAction.getFinishedTasksByTypeAndFileType(currentType, currentFileType);
            }
            adapter.notifyDataSetChanged();
        } else if (which == 1) {
            FileOpener.openFile(MOADownloadAttachListActivity.this, selectDownloadModel.localPath);
        } else if (which == 2) {
            final EditText text = new EditText(MOADownloadAttachListActivity.this);
            text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Prefilled with the current name, so the user edits the whole file name, extension
            // included.
            text.setText(selectDownloadModel.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("请输入新的文件名");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            return;
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i("jordan","name="+text.getText());
                            File cur = new File(selectDownloadModel.localPath);
                            // For example, fileDir "/sdcard/dl" and typed text "a.pdf" give
                            // "/sdcard/dl/a.pdf".
                            String newFilePath = selectDownloadModel.fileDir + "/" +  text.getText();
                            Log.i("jordan","newFilePath="+newFilePath);
                            // The task and the list change only when the rename on disk succeeds;
                            // a failure only writes a log line.
                            if(cur.renameTo(new File(newFilePath))){
                                Log.i("jordan","reName success");
                                // localPath is updated on the object before it is handed to
                                // updateTaskName together with the new name.
                                selectDownloadModel.localPath = newFilePath;
                                downLoadAction.updateTaskName(text.getText().toString(),selectDownloadModel);
                                if ("".equals(currentFileType)) {
                                    data = downLoadAction.getFinishedTasksByType(currentType);
                                } else {
                                    data = downLoadAction.getFinishedTasksByTypeAndFileType(currentType, currentFileType);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                Log.i("jordan","reName unsuccess");
                            }
                        }
                    }).setView(text);
            builder.show();
        } else if (which == 3) {
            // Clears only the rows in data, which is the current tab's filtered list, not every
            // finished download.
            for (DownloadTask m : data) {
                downLoadAction.delete(m.id);
                File f = new File(m.localPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            if ("".equals(currentFileType)) {
                data = downLoadAction.getFinishedTasksByType(currentType);
            } else {
                data = downLoadAction.getFinishedTasksByTypeAndFileType(currentType, currentFileType);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Reads the activity's data field on each call, so reassigning data and notifying is enough to
     * redraw.
     */
    public class AttacthDownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the activity takes tasks from data rather than from
            // getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadViewHodler holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its child
            // views are cached in a holder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.moa_download_adapter, null);
                holder = new DownloadViewHodler();
                holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.moa_download_adapter_filetype_icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_filename);
                holder.sizeTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_size);
                holder.opBtn = (ImageView) convertView.findViewById(R.id.moa_download_adapter_status_icon);
                convertView.setTag(holder);
            } else {
                holder = (DownloadViewHodler) convertView.getTag();
            }
            DownloadTask model = data.get(position);
            holder.titleTv.setText(model.name);
            holder.sizeTv.setText(FileUtil.formatSize(model.fileSize));
            holder.opBtn.setImageResource(R.drawable.moa_updown_choose_btn);
            // The row's task travels as the button's tag, so the listener copies the tapped row's
            // task into selectDownloadModel.
            holder.opBtn.setTag(model);
            holder.opBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDownloadModel = (DownloadTask) v.getTag();
                    String[] items = {"删除", "打开", "重命名", "清空列表"};
                    ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
                    dialog.setCancelTitle("取消");
                    dialog.addItems(items);
                    dialog.setItemClickListener(MOADownloadAttachListActivity.this);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });
            // Text after the last dot: "report.pdf" gives "pdf"; a name with no dot gives
            // lastIndexOf -1, so substring(0) returns the whole name.
            String postfix = model.name.substring(model.name.lastIndexOf(".") + 1);
            InputStream inputStream;
            try {
                // If no icon asset exists for the extension, the IOException is logged and the
                // row shows no icon.
                inputStream = getResources().getAssets().open("imgRes/attachicon/ico_" + postfix + "_large@2x.png");
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                holder.fileTypeIcon.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                // Clears any icon left on a recycled row from the task it showed before.
                holder.fileTypeIcon.setImageBitmap(null);
            }
            return convertView;
        }

        /**
         * Caches the four child views of one inflated row so getView avoids repeated findViewById
         * lookups.
         */
        class DownloadViewHodler {
            ImageView fileTypeIcon;
            TextView titleTv;
            TextView sizeTv;
            ImageView opBtn;
        }
    }
}
