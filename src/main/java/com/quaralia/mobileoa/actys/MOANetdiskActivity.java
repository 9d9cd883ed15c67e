/*
 * Shows a list of network-disk folders and opens a child-file screen for the folder that is
 * tapped. onCreate shows progress and asks NetDiskAction to load folders. refresh handles task id
 * 1 by passing the JsonObject to ResponseHandler, whose success callback parses it into folderLst
 * and binds a new FolderListAdapter. onItemClick reads folderLst at the tapped position, so that
 * list must be the one the adapter shows.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.adapter.FolderListAdapter;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOANetdiskActivity extends MOABaseActivity implements
		android.widget.AdapterView.OnItemClickListener,
		CallbackHolder.RefreshListener {

	NetDiskAction moaNetDiskAction;
	@InjectView(R.id.lvNetDisk)
	ListView listView;

	FolderListAdapter rootAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_netdisk_layout);

		// The action is given this activity, which also serves as the RefreshListener that
		// receives task results in refresh.
		moaNetDiskAction = new NetDiskAction(this);
		showProgress();
		moaNetDiskAction.loadFolders("");

		listView.setOnItemClickListener(this);
	}

	/**
	 * Starts empty, so the list shows nothing until a successful response replaces it.
	 */
	List<MOANetDiskFolderInfoModel> folderLst = new ArrayList<MOANetDiskFolderInfoModel>();

	@Override
	public void refresh(int taskId, final Object obj) {
		switch (taskId) {
		case 1:
			// Progress is hidden before the response is checked, so it also goes away when
			// ResponseHandler does not call deal.
			hideProgress();
			new ResponseHandler(this, (JsonObject) obj,
					new ResponseHandler.BusinessOkCallback() {

						@Override
						public void deal() {

							// folderLst is replaced, not filled in place, and a new adapter is
							// built on the same list, so click positions map straight onto it.
							folderLst = MOANetdiskActivity.this.moaNetDiskAction
									.parseFolderList((JsonObject) obj);
							rootAdapter = new FolderListAdapter(getActivity(),
									folderLst);
							listView.setAdapter(rootAdapter);
						}
					}, null, null, null).handleResponse();
			break;
		case 0:
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the adapter built on folderLst, so it is a valid index into the
		// same list.
		MOANetDiskFolderInfoModel model = folderLst.get(position);
		Intent intent = new Intent(getActivity(), MOANetDiskChildFilesActivity.class);
		intent.putExtra("folderid", model.FolderID);
		startActivity(intent);
	}

}
