package com.quaralia.mobileim.action;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.adapter.GroupListAdapter;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.sync.GroupRoomSyncTask;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;

import java.util.List;

/**
 * 通讯录"群组"页:下拉同步群组/讨论组,点击进入群聊
 */
public class ImGroupAction {
    final FrmContactsFragment fragment;
    final SwipeRefreshLayout refreshLayout;
    final List<IMGroupInfoModel> groupList;
    final GroupListAdapter adapter;

    public ImGroupAction(FrmContactsFragment fragment, SwipeRefreshLayout refreshLayout, List<IMGroupInfoModel> groupList, GroupListAdapter adapter) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
        this.groupList = groupList;
        this.adapter = adapter;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GroupRoomSyncTask task = new GroupRoomSyncTask();
                task.refreshHandler = new SearchCallbacks.SearchListener() {
                    @Override
                    public void refresh(Object result) {
                        ImGroupAction.this.refreshLayout.setRefreshing(false);
                        if (ContactPhotoUtils.isResultOk(result, true, ImGroupAction.this.fragment.getActivity())) {
                            reload();
                        }
                    }
                };
                task.start();
            }
        });
    }

    final void reload() {
        groupList.clear();
        groupList.addAll(ChatDataStore.queryGroups("1"));
        groupList.addAll(ChatDataStore.queryGroups("2"));
        adapter.notifyDataSetChanged();
    }

    public void handleItemClick(int position) {
        IMGroupInfoModel group = groupList.get(position);
        if (ChatDataStore.isGroupValid(group.groupid, group.type)) {
            Intent intent = new Intent(fragment.getActivity(), IMChattingActivity.class);
            intent.putExtra("type", group.type);
            intent.putExtra("fromSequenceId", group.groupid);
            intent.putExtra("fromName", group.groupname);
            fragment.startActivity(intent);
        } else {
            StatusDialogHelper.showMessage(fragment.getActivity(), "该群组已被解散!");
            reload();
        }
    }
}
