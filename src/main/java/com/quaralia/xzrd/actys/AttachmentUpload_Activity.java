/*
 * Lets a user build a list of attachments, up to a set limit, and hands the list back to the H5
 * page as JSON. Intent extras choose the mode, preload existing attachments and set the limit. The
 * right nav button offers camera, album or file picking. Each pick comes back through
 * onActivityResult, goes through decodeFile for photos, and then reaches addAttachFile, which
 * checks existence and size before adding an entry. Every list change is followed by
 * notifyDataSetChanged. Leaving through either back path returns the list through setH5.
 */
package com.quaralia.xzrd.actys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.actionsheet.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.mobileoa.action.MediaAction;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.xzrd.action.AttachmentUploadAction;
import com.quaralia.xzrd.adapter.Attach_Adapter;
import com.quaralia.xzrd.model.Attachments;
import com.briralin.FileChooseActivity;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我发起的增加删除附件操作Activity
 */
public class AttachmentUpload_Activity extends MOABaseActivity implements
        AdapterView.OnItemClickListener, ActionSheetDialog.OnItemClickListener {

	@InjectView(R.id.lv_attach)
    SwipeMenuListView lvAttach;
	
    /**
     * Given to Attach_Adapter at creation. Every change made here is followed by
     * notifyDataSetChanged.
     */
    List<Attachments> attachmentsList = new ArrayList<Attachments>();
    /**
     * Carries the camera target from the action sheet choice to the camera result. addAttachFile
     * then reuses and resets it.
     */
    private File attachFile;
    private String currentType = "";

    Attach_Adapter madapter;
    AttachmentUploadAction maction;

    // 待删除附件的位置
    int delPosition = 0;
    //限制附件个数
    private int limitNumber = 5;

    // 拍照ID
    HashMap<String, String> photoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.attachlist_activity);
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);

        maction = new AttachmentUploadAction();
        madapter = new Attach_Adapter(attachmentsList, getActivity());
        lvAttach.setAdapter(madapter);
        // listView中的item点击
        lvAttach.setOnItemClickListener(this);

        // 设置删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(
                        Color.rgb(0xE3, 0x17, 0x0D)));
                // set item width
                deleteItem.setWidth(NetDiskAction.dpToPx(90,
                        getActivity()));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvAttach.setMenuCreator(creator);

        lvAttach.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Attachments attachment = attachmentsList.get(position);
                        delPosition = position;
                        // Only entries without an AttachGuid are removed. Swiping an entry that
                        // has one changes nothing.
                        if (TextUtils.isEmpty(attachment.AttachGuid)) {
                            attachmentsList.remove(delPosition);
                            madapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });

        // H5的情况下.如果是增加或网络标志,设置右边为"增加"按钮可点击
        if (getIntent().hasExtra(AttachmentUploadAction.Operate_Type_INTENT)) {
            currentType = getIntent().getStringExtra(AttachmentUploadAction.Operate_Type_INTENT);
            //如果是主观和网络情况
            if (currentType.equals(AttachmentUploadAction.Operate_Type_Add)
                    || currentType.equals(AttachmentUploadAction.Operate_Type_Detail_NET)) {
                getNbBar().nbRightText.setText("增加");
                getNbBar().nbRightText.setVisibility(View.VISIBLE);
                getNbBar().setNBTitle("附件上传");
            } else {
                getNbBar().setNBTitle("查看附件");
            }
            //初始化对象的附件传递信息
            if (getIntent().hasExtra(AttachmentUploadAction.Attach_INTENT)) {
                try {
                    //H5返回的数据 JsonStr
                    String jsonStr = getIntent().getStringExtra(AttachmentUploadAction.Attach_INTENT);
                    Log.i("xujj", jsonStr);
                    //解析的数据放到 list中
                    attachmentsList.addAll(maction.getH5(jsonStr));
                } catch (Exception e) {
                    e.toString();
                }
            }
            //限制附件个数
            if(getIntent().hasExtra("limitNumber")){
                try {
                    // "3" allows three attachments. A non-numeric or missing value, such as "abc",
                    // falls back to 5.
                    limitNumber = Integer.parseInt(getIntent().getStringExtra("limitNumber"));
                } catch (Exception e) {
                    limitNumber = 5;
                }
            }
            //拍照创建ID和名称
            if (getIntent().hasExtra(AttachmentUploadAction.Attach_ImageTAG)) {
                photoInfo = (HashMap<String, String>) getIntent().getSerializableExtra(AttachmentUploadAction.Attach_ImageTAG);
            }
        }
    }

    @Override
    public void onNBRight() {
        // 增加附件
        if(attachmentsList.size()>=limitNumber){
            StatusDialogHelper.showMessage(getContext(), "最多上传"+limitNumber+"个附件");
        }else{
            ActionSheetDialog actionSheet = new ActionSheetDialog(getActivity());
            actionSheet.setCancelText("取消");
            actionSheet.addItems("拍照", "相册", "本地文件");
            actionSheet.setOnItemClickListener(this);
            actionSheet.setCancelable(true);
            actionSheet.show();
        }
    }

    @Override
    public void onNBBack() {
        // 返回已选附件
        setResult(RESULT_OK, maction.setH5(attachmentsList));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Because the result is set first, the hardware back key also returns the list.
        onNBBack();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(int position) {
        // ActionSheet item按钮点击事件
        switch (position) {
            case 0:
                // 拍照
                String fileName = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
                attachFile = new File(AppUtil.getStoragePath() + "/upload", fileName + ".jpg");
                MediaAction.takePhoto(getActivity(), attachFile);
                break;
            case 1:
                // 读取照片
                MediaAction.pickPhoto(getActivity());
                break;
            case 2:
                // 选取文件
                FileChooseActivity.start(getActivity(), 2, ThemeManager.getCurrentTheme().themeColor,
                        ThemeManager.getCurrentTheme().titleColor);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // 拍照
                if (resultCode == RESULT_OK) {
                    // The camera photo is recompressed into a second file. That new path, not the
                    // camera file, becomes the attachment.
                    addAttachFile(maction.decodeFile(attachFile.getAbsolutePath()));
                }
                break;
            case 1:
                // 相册
                if (resultCode == RESULT_OK
                        && data != null
                        && data.getData() != null) {
                    // Resolves the picked content URI to a file path through the media DATA
                    // column. A null cursor or an empty result adds nothing.
                    Cursor cursor = managedQuery(data.getData(),
                            new String[] { MediaStore.Images.Media.DATA },//路径
                            null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    int dataColumn = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String filePath = cursor.getString(dataColumn);
                        addAttachFile(maction.decodeFile(filePath));
                    }
                }
                break;
            case 2:
                // 本地
                if (resultCode == RESULT_OK && data != null) {
                    // Chosen files are added as they are, with no recompression, so the 15 MB
                    // check decides whether they fit.
                    addAttachFile(data.getStringExtra("path"));
                }
                break;
        }
    }

    /** 添加附件的方法 */
    private void addAttachFile(String attach) {
        attachFile = new File(attach);
        if (attachFile.exists()) {
            long attach_size = MediaAction.getFileSize(attachFile);
            // 15 × 1024 × 1024 = 15,728,640 bytes. A file of exactly that size is still accepted.
            if (attach_size > 1024 * 1024 * 15) {
                StatusDialogHelper.showMessage(getContext(), "文件大小不可超过15M!");
            } else {
                Log.i("wyf", attach);
                Attachments temp_attach = new Attachments();
                temp_attach.AttachPath = attach;
                temp_attach.AttFileName = attachFile.getName();
                // The type code follows the extension, so a .png becomes "0" and an .mp4 becomes
                // "2".
                temp_attach.AttachType = maction.getFileType(attachFile);
                temp_attach.FileDate = DateUtils.formatDate(
                        new Date(attachFile.lastModified()), "yyyy-MM-dd HH:mm:ss");
                attachmentsList.add(temp_attach);
                madapter.notifyDataSetChanged();
            }
        } else {
            StatusDialogHelper.showMessage(getContext(), "您选择的文件不存在!");
        }
        // Cleared after every attempt, whether or not the file was accepted. The next camera
        // choice assigns a new file.
        attachFile = new File("");
    }

    /**
     * listView中item的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Attachments attaches = attachmentsList.get(position);
        //本地路径
        if (!TextUtils.isEmpty(attaches.AttachPath)) {
            StatusDialogHelper.showMessage(getContext(), "临时文件，不能打开~");
        }
        //从网上获取的..GUID不能为空
        else if(TextUtils.isEmpty(attaches.AttachGuid)) {
            StatusDialogHelper.showMessage(getContext(), "数据异常，无法查看");
        } 
    }
}
