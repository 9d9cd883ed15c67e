/*
 * Creates a network disk folder in two steps. onNBRight validates the name and sends it through
 * NetDiskAction, then the asynchronous answer arrives in refresh, which closes the screen with
 * RESULT_OK once ResponseHandler runs deal.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.google.gson.JsonObject;

/**
 * 新建文件夹：在"parentguid"下建立输入名称的文件夹，成功后返回RESULT_OK
 */
public class MOANetDiskCreateFolderActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {

    EditText etFolderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_createfolder);
        getNbBar().setNBTitle("新建文件夹");
        getNbBar().nbRightText.setText("确定");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        etFolderName = (EditText) findViewById(R.id.etFolderName);
    }

    @Override
    public void onNBRight() {
        String name = etFolderName.getText().toString().trim();
        // Whitespace-only names trim to empty and are rejected here, so no request is ever sent
        // without a name.
        if (name.length() == 0) {
            StatusDialogHelper.show(getContext(), "请输入文件夹名称!");
            return;
        }
        showLoading();
        new NetDiskAction(this).createFolder(name, getIntent().getStringExtra("parentguid"));
    }

    @Override
    public void refresh(int taskId, Object result) {
        hideLoading();
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                // RESULT_OK is what the folder list screen checks before reloading. If deal is not
                // run, the screen stays open and the name can be sent again.
                setResult(RESULT_OK);
                finish();
            }
        }, null, null, null).handleResponse();
    }
}
