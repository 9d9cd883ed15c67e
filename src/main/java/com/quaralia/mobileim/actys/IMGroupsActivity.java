/*
 * Lists the user's groups (type "1") and discussion rooms (type "2") from the local chat store in
 * two ListViews, switched by a two-tab segment control. The refresh button runs GroupRoomSyncTask
 * and, if its result passes the check, reloads both lists from the store. Tapping a row opens
 * IMChattingActivity for that group if the store still holds it as valid. Otherwise it shows a
 * notice that the group was dissolved and reloads that tab. The string type is the shared state
 * tying the visible tab to the list read on tap and the extra handed to the chat screen.
 */
package com.quaralia.mobileim.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionListener;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileim.adapter.GroupListAdapter;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.sync.GroupRoomSyncTask;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;

/***********************************
 * 群组与讨论组列表
 ***********************************/
public class IMGroupsActivity extends MOABaseActivity implements AdapterView.OnItemClickListener, SegActionListener  {	
	
	@InjectView(R.id.im_group_lv)
	ListView lv_groups;
	@InjectView(R.id.im_room_lv)
	ListView lv_rooms;
		
	/**
	 * Tab in view: "1" groups, "2" rooms; the same codes go to queryGroups and to the chat screen.
	 */
	String type = "1";
	
	GroupListAdapter groupAdapter,roomAdapter;
	
	/**
	 * Owned by the adapters, so reloads clear and refill them rather than replacing the
	 * references.
	 */
	List<IMGroupInfoModel> groupList,roomList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_groups_activity);
		initViews();
		InitData();
	}

	private void initViews() {
		getNbBar().addNBCustomView(new ActionBarSeg(getActivity(), this, new String[] { "我的群", "讨论组" }, R.drawable.frm_nav_tab_bg,0)
				.buildSegments());
		// Only the groups list shows at first, matching the initial type "1".
		lv_rooms.setVisibility(View.GONE);
		
		lv_groups.setOnItemClickListener(this);
		lv_rooms.setOnItemClickListener(this);
		getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	private void InitData() {
		groupList = ChatDataStore.queryGroups("1");
		groupAdapter = new GroupListAdapter(this, groupList);
		lv_groups.setAdapter(groupAdapter);
		
		roomList=ChatDataStore.queryGroups("2");
		roomAdapter =new GroupListAdapter(this, roomList);
		lv_rooms.setAdapter(roomAdapter);
	}

	@Override
	public void segAction(int segindex) {
		if (segindex == 0) {
			type = "1";
			lv_groups.setVisibility(View.VISIBLE);
			lv_rooms.setVisibility(View.GONE);
		} else {
			type = "2";
			lv_groups.setVisibility(View.GONE);
			lv_rooms.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onNBRight() {
		super.onNBRight();
		showLoading();
		GroupRoomSyncTask task = new GroupRoomSyncTask();
		task.refreshHandler = new SearchCallbacks.SearchListener() {			
			@Override
			public void refresh(Object result) {
				hideLoading();
				// Both lists are reloaded from the store only when isResultOk accepts the sync
				// result.
				if (ContactPhotoUtils.isResultOk(result, true, getActivity())) {
					groupList.clear();
					groupList.addAll(ChatDataStore.queryGroups("1"));
					groupAdapter.notifyDataSetChanged();
					roomList.clear();
					roomList.addAll(ChatDataStore.queryGroups("2"));
					roomAdapter.notifyDataSetChanged();
				}
			}
		};
		task.start();	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list for the current type, which is the only one visible and so the
		// only one that can be tapped.
		String groupId;
		if(TextUtils.equals("1", type)){
			groupId = groupList.get(position).groupid;
		}else{
			groupId = roomList.get(position).groupid;
		}
		boolean valid = ChatDataStore.isGroupValid(groupId, type);
		if (valid) {
			Intent intent = new Intent(this, IMChattingActivity.class);
			intent.putExtra("type", type);			
			// Chooses the list by which view fired; this agrees with type because only the visible
			// list receives taps.
			if (parent == lv_groups) {
				intent.putExtra("fromSequenceId", groupList.get(position).groupid);
				intent.putExtra("fromName", groupList.get(position).groupname);
				
			}else if (parent == lv_rooms) {
				intent.putExtra("fromSequenceId", roomList.get(position).groupid);
				intent.putExtra("fromName", roomList.get(position).groupname);
			}
			startActivity(intent);				
		} else {
			StatusDialogHelper.showMessage(this, "该群组已被解散!");
			// Only the tab that was tapped is reloaded, so the removed group drops out of the
			// list.
			if(TextUtils.equals("1", type)){
				groupList.clear();
				groupList.addAll(ChatDataStore.queryGroups(type));
				groupAdapter.notifyDataSetChanged();		
			}else if(TextUtils.equals("2", type)){
				roomList.clear();
				roomList.addAll(ChatDataStore.queryGroups(type));
				roomAdapter.notifyDataSetChanged();	
			}
		}
	}
}
