/*
 * Lists one network disk folder. folderList and fileList are filled separately and the adapter
 * joins them by position with folders first, so every handler maps a row index the same way.
 * loadData fires two requests whose answers come back to refresh as task 1 (folders) and task 2
 * (files); any other task id reloads both lists. Tapping a folder opens a new instance of this
 * activity for it, so each nesting level is its own activity keyed by its folderId.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.DownloadRecordManager;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络硬盘文件夹内容：子文件夹在前、文件在后；点文件夹进入，点文件下载或打开，右上角新建文件夹；
 * 长按删除、分享给某人，文件夹还可设为全部或本部门可见
 */
public class MOANetDiskChildFilesActivity extends MOABaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CallbackHolder.RefreshListener {

    ListView listView;
    NetDiskAction netDiskAction;
    String folderId;
    List<MOANetDiskFolderInfoModel> folderList = new ArrayList<MOANetDiskFolderInfoModel>();
    List<MOANetDiskFileInfoModel> fileList = new ArrayList<MOANetDiskFileInfoModel>();
    ChildAdapter adapter = new ChildAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_layout);
        getNbBar().nbRightText.setText("新建文件夹");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        folderId = getIntent().getStringExtra("folderid");
        listView = (ListView) findViewById(R.id.lvNetDisk);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        netDiskAction = new NetDiskAction(this);
        loadData();
    }

    /**
     * Both lists are requested together but answer independently. Each answer calls hideProgress
     * and redraws with whatever lists are current, so one list can appear before the other.
     */
    void loadData() {
        showProgress();
        netDiskAction.loadFolders(folderId);
        netDiskAction.loadFiles(folderId);
    }

    @Override
    public void onNBRight() {
        netDiskAction.openCreateFolder(folderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 14 with RESULT_OK. MOANetDiskCreateFolderActivity returns
        // RESULT_OK after a folder is created, and a cancelled screen leaves the lists untouched.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void refresh(final int taskId, final Object result) {
        hideProgress();
        // The result is cast to JsonObject, so every task reporting here must deliver one. The
        // list updates happen only inside deal, which is handed to ResponseHandler.
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                if (taskId == 1) {
                    folderList = netDiskAction.parseFolderList((JsonObject) result);
                } else if (taskId == 2) {
                    fileList = netDiskAction.parseFileList((JsonObject) result);
                } else {
                    // 删除、分享、可见范围成功后重新加载
                    loadData();
                }
                // For tasks 1 and 2 this shows the new list. For other tasks it redraws the old
                // lists while the reload started above is still pending.
                adapter.notifyDataSetChanged();
            }
        }, null, null, null).handleResponse();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows below folderList.size() are folders. With 3 folders and 2 files, position 4 maps to
        // fileList.get(4 - 3), the second file.
        if (position < folderList.size()) {
            Intent intent = new Intent(getActivity(), MOANetDiskChildFilesActivity.class);
            intent.putExtra("folderid", folderList.get(position).FolderID);
            intent.putExtra("viewtitle", folderList.get(position).FolderName);
            startActivity(intent);
        } else {
            MOANetDiskFileInfoModel file = fileList.get(position - folderList.size());
            String url;
            try {
                // URLEncoder turns spaces into '+', so '+' is swapped for %20 to keep the name
                // valid in a URL path: 'a b.doc' becomes 'a%20b.doc'. A literal '+' in the name
                // was already encoded as %2B and is unaffected.
                url = ContactPhotoUtils.getServerUrl("/files/"
                        + URLEncoder.encode(file.FileName, "UTF-8").replace("+", "%20"));
            } catch (Exception e) {
                url = ContactPhotoUtils.getServerUrl("/files/" + file.FileName);
            }
            new DownloadRecordManager(this).download(url, file.FileName, "网络硬盘", false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same folders-first split as the adapter. Folders are addressed by FolderID and
        // files by FileGuid.
        final boolean folder = position < folderList.size();
        final String guid = folder ? folderList.get(position).FolderID : fileList.get(position - folderList.size()).FileGuid;
        // Files get only delete and share, so which values 2 and 3 can only come from a folder
        // row.
        String[] items = folder ? new String[]{"删除", "分享", "全部可见", "本部门可见"} : new String[]{"删除", "分享"};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    netDiskAction.deleteFile(guid);
                } else if (which == 1) {
                    // The callback is stored in a static field of MOAChoosePersonActivity before
                    // that screen starts, which is how the chosen user comes back here instead of
                    // through onActivityResult. The share request carries a map holding only
                    // UserGuid.
                    MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {
                        @Override
                        public void singleCheckCallBack(String tag, MOAUserModel checkedUser) {
                            HashMap<String, Object> user = new HashMap<String, Object>();
                            user.put("UserGuid", checkedUser.UserGuid);
                            netDiskAction.shareFile(guid, user);
                        }
                    };
                    Intent intent = new Intent(getActivity(), MOAChoosePersonActivity.class);
                    intent.putExtra(MOAChoosePersonActivity.Choose_Tag_Single, "");
                    startActivity(intent);
                } else {
                    // which 2 (全部可见) passes true and which 3 (本部门可见) passes false.
                    netDiskAction.setFolderScope(guid, which == 2);
                }
            }
        }).show();
        // Returning true consumes the long press, so the row's normal click does not fire as well.
        return true;
    }

    class ChildAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderList.size() + fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < folderList.size() ? folderList.get(position)
                    : fileList.get(position - folderList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled across folders and files, so each branch below sets icon, name and
            // size. The folder branch blanks the size so a recycled file row does not keep its old
            // size text.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.moa_email_addattach_adapter, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.ivAttachIcon);
            TextView name = (TextView) convertView.findViewById(R.id.tvFileName);
            TextView size = (TextView) convertView.findViewById(R.id.tvFileLength);
            if (position < folderList.size()) {
                icon.setImageResource(R.drawable.img_netdisk_folder);
                name.setText(folderList.get(position).FolderName);
                size.setText("");
            } else {
                MOANetDiskFileInfoModel file = fileList.get(position - folderList.size());
                icon.setImageBitmap(netDiskAction.getFileIcon(file.FileName));
                name.setText(file.FileName);
                size.setText(FileUtil.formatSize(file.FileSize));
            }
            return convertView;
        }
    }
}
