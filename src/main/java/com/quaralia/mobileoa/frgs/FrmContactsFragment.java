/*
 * Shows the contacts screen as one list that a segment bar switches between a department tree, a
 * pinyin-sorted list of every person with a letter side bar and, when enabled, group chats.
 * onActivityCreated sets the layout, then initView loads the root department level and wires the
 * side bar, then initData settles the segment titles and group adapters. segAction swaps the
 * ListView's adapter, and onItemClick uses currentIndex and isDept to decide which list a position
 * refers to. People are loaded once on a worker thread and handed back to the UI thread.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.quaralia.easeim.adapter.EaseGroupAdapter;
import com.quaralia.easeim.EaseIMAction;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionListener;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.utils.PinyinUtil;
import com.quaralia.mobileim.adapter.GroupListAdapter;
import com.quaralia.mobileim.action.ImGroupAction;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileoa.adapter.ContactListAdapter;
import com.quaralia.mobileoa.adapter.SortedContactAdapter;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.utils.PinyinComparator;
import com.quaralia.mobileoa.utils.SideBar;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FrmContactsFragment extends MOABaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SegActionListener {

    /**
     * Segment labels. segAction branches on the label text rather than the index, and initData may
     * replace this with a three-entry array that adds the group segment.
     */
    private String[] titles = new String[]{"部门", "人员"};

    private ActionBarSeg actionBarSeg;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @InjectView(R.id.lv)
    ListView lv;

    /**
     * Path of department guids from the root "" down to the level shown: onItemClick pushes a guid
     * when a department is opened and the back button pops one.
     */
    ArrayList<String> ouGuidCacheList;

    /**
     * Rows of the department list. getOuChildren and searchUsers return a new list instead of
     * filling this one, so adapter.setData must follow every reassignment.
     */
    ArrayList<HashMap<String, Object>> data;
    ContactListAdapter adapter;

    // 数据
    SortedContactAdapter sortAdapter;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * People built by filledData and sorted in getUserInfo; positions in sortAdapter index into
     * this list in onItemClick.
     */
    List<MOASortModel> SourceDataList;
    PinyinComparator pinyinComparator;
    /**
     * True while the department segment is shown; the loader thread checks it so it does not
     * replace the adapter of another segment.
     */
    boolean isDept;
    ContactSyncAction contactAction;

    /**
     * Set true only on the UI thread once the people list and sortAdapter are ready.
     */
    boolean hasGetUserData;// 是否已经获取到了人员数据
    /**
     * Set when loading starts, so with hasGetUserData it has three states: false → load needed,
     * true with hasGetUserData false → loading in progress, both true → loaded.
     */
    private boolean isAllUserData;// 是否在显示全部人员

    // 即时通讯
    boolean isChangeSegHideBack = false;
    private EaseGroupAdapter groupAdapter;
    protected List<EMGroup> grouplist;

    private List<IMGroupInfoModel> imGroupList;
    private GroupListAdapter imGroupAdapter;
    private ImGroupAction imGroupAction;
    /**
     * Index of the last selected segment; 2 is treated as the group segment by onItemClick and
     * refresh.
     */
    private int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before initView, which looks up the side bar and list views.
        setLayout(R.layout.frm_contacts_layout);
        initView();
        initData();
    }

    private void initView() {
        getNbBar().setNBTitle("通讯录");
        // Back is hidden at the root level and shown only after opening a department or running a
        // search.
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbBack.setOnClickListener(this);
        getNbBar().nbRight.setImageResource(R.drawable.img_nav_search2);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        ouGuidCacheList = new ArrayList<String>();
        lv.setOnItemClickListener(this);
        contactAction = new ContactSyncAction(
                (MOABaseActivity) getActivity());

        // 加载按机构分类的通讯录
        ouGuidCacheList.add("");
        // The root guid "" is pushed first so that popping back to it can be recognised by its
        // empty guid.
        data = contactAction.getOuChildren("");
        adapter = new ContactListAdapter(data, getActivity());
        lv.setAdapter(adapter);

        // 侧边栏
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // sortAdapter is null until the people loader finishes, so touches on the side bar
                // before then are ignored.
                if (sortAdapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                // -1 means no person's sort letter matches the touched letter, so the list stays
                // where it is.
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });
    }

    private void initData() {
        // Value 2 takes groups from EMClient, value 1 merges locally stored groups of types "1"
        // and "2"; any other value leaves two segments and no group adapter.
        if (MOABaseInfo.isWxxEnable() == 2) {
            titles = new String[]{"部门", "人员", "群组"};
            grouplist = EMClient.getInstance().groupManager().getAllGroups();
            groupAdapter = new EaseGroupAdapter(getActivity(), 1, grouplist);

        } else if (MOABaseInfo.isWxxEnable() == 1) {
            titles = new String[]{"部门", "人员", "群组"};
            imGroupList = ChatDataStore.queryGroups("1");
            imGroupList.addAll(ChatDataStore.queryGroups("2"));
            imGroupAdapter = new GroupListAdapter(getActivity(), imGroupList);
            imGroupAction = new ImGroupAction(this, mSwipeLayout, imGroupList, imGroupAdapter);

        }
        // Built only after titles is final, because the segment bar is created from that array.
        actionBarSeg = new ActionBarSeg(getActivity(), this, titles, R.drawable.frm_nav_tab_bg, 0).buildSegments();
        getNbBar().addNBCustomView(actionBarSeg);
        isDept = true;
        pinyinComparator = new PinyinComparator();
    }

    private void getUserInfo() {
        hasGetUserData = false;
        isAllUserData = true;
        new Thread(new Runnable() {
            public void run() {
                // Runs off the UI thread, so the user fetch and both sorts do not block the
                // screen.
                ArrayList<HashMap<String, Object>> allUsers = contactAction .getAllUsers();
                SourceDataList = filledData(allUsers);
                // Sorting by name first matters because Collections.sort is stable: people that
                // pinyinComparator ranks equal keep their name order.
                Collections.sort(SourceDataList, new Comparator<MOASortModel>() {
                    @Override
                    public int compare(MOASortModel o1, MOASortModel o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                Collections.sort(SourceDataList, pinyinComparator);
                sortAdapter = new SortedContactAdapter(getActivity(),
                        SourceDataList);
                // Views may only be touched on the UI thread; the adapter is attached only if the
                // people segment is still shown, otherwise segAction attaches it when that segment
                // is chosen.
                lv.post(new Runnable() {
                    public void run() {
                        hasGetUserData = true;
                        hideLoading();
                        if (!isDept) {
                            lv.setAdapter(sortAdapter);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onNBRight() {
        // A submitted keyword goes to doSearch; cancelling resets the stack and list to the root
        // level and hides back.
        EpointCommonSearchActivity.commonSearch(getActivity(), "姓名/拼音首字母",
                new EpointCommonSearchActivity.EpointCommonSearchListener() {

                    @Override
                    public void searchResult(String keyword) {
                        doSearch(keyword);
                    }

                    @Override
                    public void searchCancel() {
                        // The old list is emptied before being replaced, so an adapter still
                        // holding it shows nothing stale.
                        data.clear();
                        ouGuidCacheList.clear();
                        ouGuidCacheList.add("");
                        data = contactAction.getOuChildren("");
                        adapter.setData(data);
                        getNbBar().nbBack.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 点击查询时进行查询
     *
     */
    void doSearch(String key) {
        // Blank or whitespace-only keywords do nothing; for example "  " trims to "".
        if(!"".equals(key.trim())){
            try {
                data = contactAction.searchUsers(key);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed search empties the current rows, so the no-results message below is
                // shown.
                data.clear();
            }
            if (data.isEmpty()) {
                StatusDialogHelper.showMessage(getActivity(), "没有相关的查询结果");
            }
            // Results sit in data, the department list's rows, and the stack is reset to the root
            // so back returns to the top level.
            actionBarSeg.selectSegment(0);
            ouGuidCacheList.clear();
            ouGuidCacheList.add("");
            getNbBar().nbBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void segAction(int index) {
        currentIndex = index;
        // contactAction is created in initView, so segment events before that are ignored;
        // pull-to-refresh stays off except for the local group list.
        if (contactAction != null) {
            mSwipeLayout.setEnabled(false);
            if ("人员".equals(titles[index])) {
                getNbBar().nbRight.setVisibility(View.GONE);
                // Back has no meaning in the people list; isChangeSegHideBack remembers it was
                // visible so the department segment can show it again.
                if (getNbBar().nbBack.getVisibility() == View.VISIBLE) {
                    isChangeSegHideBack = true;
                    getNbBar().nbBack.setVisibility(View.GONE);
                }else{
                    isChangeSegHideBack = false;
                }
                sideBar.setVisibility(View.VISIBLE);
                isDept = false;
                // On the first visit sortAdapter may still be null; the loader attaches it when
                // done.
                lv.setAdapter(sortAdapter);
                if (isAllUserData) {
                    if (!hasGetUserData) {
                        // 如果已经开始加载全部人员数据则显示加载的动画
                        showLoading();
                    }
                } else {
                    // 没有开始加载则加载
                    showLoading();
                    getUserInfo();
                }
            } else if (titles[index].equals("部门")) {
                getNbBar().nbRight.setVisibility(View.VISIBLE);
                if (isChangeSegHideBack){
                    getNbBar().nbBack.setVisibility(View.VISIBLE);
                }
                sideBar.setVisibility(View.GONE);
                isDept = true;
                lv.setAdapter(adapter);
                adapter.setData(data);
            }else if (titles[index].equals("群组")) {
                sideBar.setVisibility(View.GONE);
                getNbBar().nbRight.setVisibility(View.GONE);
                // groupAdapter exists only in mode 2, where groups are refetched from the server;
                // otherwise the local group list is shown with swipe refresh handled by
                // ImGroupAction.
                if (groupAdapter != null) {
                    loadData();
                    lv.setAdapter(groupAdapter);
                }else{
                    mSwipeLayout.setEnabled(true);
                    lv.setAdapter(imGroupAdapter);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In the group segment the click goes to whichever group handler the enabled mode created.
        if (currentIndex == 2){
            if (MOABaseInfo.isWxxEnable() == 2) {
                EaseIMAction.startGroupAction(getActivity(), position, groupAdapter);
            } else if (MOABaseInfo.isWxxEnable() == 1) {
                imGroupAction.handleItemClick(position);
            }
        } else {
            // isDept picks the list the position refers to: data for departments, SourceDataList
            // for the sorted people list.
            if (isDept) {
                HashMap<String, Object> item = data.get(position);
                // Rows of type "ou" are departments, which are opened in place and pushed on the
                // stack; any other row is a user whose whole row map goes to the detail screen.
                if ("ou".equals(item.get("type"))) {
                    String ouguid = item.get("OUGuid").toString();
                    ouGuidCacheList.add(ouguid);
                    data = contactAction.getOuChildren(ouguid);
                    adapter.setData(data);
                    getNbBar().nbBack.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MOAContactsDetailActivity.class);
                    intent.putExtra("userMap", item);
                    getActivity().startActivity(intent);
                }
            } else {
                // Positions here come from sortAdapter, which is built from SourceDataList.
                MOASortModel selectUser = SourceDataList.get(position);
                Intent intent = new Intent(getActivity(),
                        MOAContactsDetailActivity.class);
                intent.putExtra("userMap", selectUser.userMap);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Pops one level. Example: stack ["", A, B] loads A's children and leaves ["", A]; again
        // loads the root level, leaves [""] and hides back because the guid is "".
        if (view == getNbBar().nbBack) {
            if (ouGuidCacheList.size() <= 1) {
                ouGuidCacheList.clear();
                getNbBar().nbBack.setVisibility(View.GONE);
                data = contactAction.getOuChildren("");
                adapter.setData(data);
            } else {
                String tempOUGuid = ouGuidCacheList.get(ouGuidCacheList.size()
                        - 2);
                ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
                data = contactAction.getOuChildren(tempOUGuid);
                adapter.setData(data);
                if ("".equals(tempOUGuid)) {
                    getNbBar().nbBack.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 为ListView填充数据
     */
    final List<MOASortModel> filledData(
            ArrayList<HashMap<String, Object>> users) {
        // Each user row needs non-null DisplayName, UserGuid, OUName and Title values, since each
        // is read with toString.
        List<MOASortModel> mSortList = new ArrayList<MOASortModel>();
        for (int i = 0; i < users.size(); i++) {
            MOASortModel sortModel = new MOASortModel();
            sortModel.setName(users.get(i).get("DisplayName").toString());
            sortModel.photoUrl = ContactPhotoUtils.getPhotoUrl(users.get(i).get("UserGuid").toString());
            sortModel.UserGuid = users.get(i).get("UserGuid").toString();
            sortModel.userMap = users.get(i);
            sortModel.setTitle(users.get(i).get("OUName").toString(), users
                    .get(i).get("Title").toString());
            String pinyin = (String) users.get(i).get("NamePYShou");

            // Sort letter is the first character of NamePYShou, uppercased: "zs" gives "Z", while
            // "3x", null or empty gives "#".
            if (pinyin == null || "".equals(pinyin)) {
                sortModel.setSortLetters("#");
            } else {
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    private void filterData(String filterStr) {
        List<MOASortModel> filterDataList = new ArrayList<MOASortModel>();
        // An empty filter keeps the full list; otherwise a person matches when the name contains
        // the text, or its full pinyin or pinyin initials start with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = SourceDataList;
        } else {
            filterDataList.clear();
            for (MOASortModel sortModel : SourceDataList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1
                        || PinyinUtil.toPinyin(name).startsWith(
                        filterStr)
                        || PinyinUtil.toPinyinHead(name).startsWith(
                        filterStr)) {
                    filterDataList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        SourceDataList = filterDataList;
        Collections.sort(SourceDataList, pinyinComparator);
        // The adapter update runs on the UI thread because this method may be called from a worker
        // thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sortAdapter.updateList(SourceDataList);
                hideLoading();
            }
        });

    }

    /**
     * Fetches joined groups from the server off the UI thread and reports through handler: 0 on
     * success, 1 on failure.
     */
    private void loadData() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 从服务器获取已加入的群聊
                    EMClient.getInstance().groupManager()
                            .getJoinedGroupsFromServer();
                    handler.sendEmptyMessage(0);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Created without a looper argument, so it is bound to the thread that creates the fragment
     * and handleMessage runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Success rebuilds the group list from the client's group store that the
                    // server fetch filled.
                    refresh();
                    break;
                case 1:
                    Toast.makeText(getActivity(),
                            R.string.Failed_to_get_group_chat_information, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    final void refresh() {
        // Only rebuilds when the group segment is shown, so a late server reply does not take over
        // another segment's list.
        if (currentIndex == 2) {
            grouplist = EMClient.getInstance().groupManager().getAllGroups();
            groupAdapter = new EaseGroupAdapter(getActivity(), 1, grouplist);
            lv.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only mode 2 keeps groups in the EMClient store, so only that mode refreshes on return to
        // this screen.
        if (MOABaseInfo.isWxxEnable() == 2) {
            refresh();
        }
    }


}
