/*
 * Lets the user pick contacts in one of three ways: by walking the department tree, by browsing
 * address-book groups loaded asynchronously, or from a preset list fixed by intent extras. The
 * picks are kept in checkObject, keyed by UserGuid. data always holds the rows on screen. Every
 * reload of data is followed by initCheckStatus, which restores each row's "check" flag from
 * checkObject. ouGuidCacheList is a stack of department guids with "" as the root, and the back
 * handlers pop it. Address-book loads go through contactAction and come back through refresh.
 * Results leave through the static checkCallBack (multi-select) or singleCheckCallBack (single
 * pick).
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.adapter.ContactListAdapter;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MOAChoosePersonActivity extends MOABaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchBar.SearchBarListener, CallbackHolder.RefreshListener {
    /**
     * Intent key; if it is present, single-pick mode is on. Its value is the message content shown
     * in the send confirmation.
     */
    public final static String Choose_Tag_Single = "Choose_Tag_Single";
    /**
     * Optional int extra: 0 text, 1 image path, 2 file path, 3 voice. If it is absent,
     * singleChooseMsgType stays -1.
     */
    public final static String MsgType = "MsgType";
    /**
     * Activity关联Tag项
     */
    public final static String CheckTag = "CheckTag";

    /**
     * 选择对象
     */
    public final static String CheckObjct = "CheckObjct";
    /**
     * 可选人员NameList
     */
    public final static String TransactorFilterUserNamesTAG = "TransactorFilterUserNames";
    /**
     * 可选人员Guid
     */
    public final static String TransactorFilterUserGuidsTAG = "TransactorFilterUserGuids";
    /**
     * Static, so the caller sets it before starting this screen and it outlives any one instance.
     * A null callback is skipped silently.
     */
    public static CheckCallBack checkCallBack;
    public static SingleCheckCallBack singleCheckCallBack;
    @InjectView(R.id.moa_chooseperson_listview)
    ListView listView;
    @InjectView(R.id.moa_chooseperson_back_tv)
    TextView backTv;
    @InjectView(R.id.moa_chooseperson_checkall_tv)
    TextView checkAllTv;
    @InjectView(R.id.moa_chooseperson_clear_tv)
    TextView clearTv;
    @InjectView(R.id.moa_chooseperson_bar)
    LinearLayout topBar;
    @InjectView(R.id.moa_chooseperson_opterator_iv)
    ImageView operatorIv;
    @InjectView(R.id.moa_chooseperson_line)
    View line;
    /**
     * Rows on screen. Each is a map whose "type" is "user" or "ou". User rows carry "UserGuid" and
     * "DisplayName" and get a Boolean "check" from initCheckStatus; department rows carry
     * "OUGuid".
     */
    ArrayList<HashMap<String, Object>> data;
    ContactListAdapter adapter;
    ContactSyncAction contactAction;
    String Tag;
    /**
     * 选人条件
     */
    String TransactorFilterUserNames;
    String TransactorFilterUserGuids;
    String singleChooseMsg;
    int singleChooseMsgType = -1;
    /**
     * Navigation stack of department guids. Index 0 is the root "", so a size of 1 or less means
     * the root is showing.
     */
    ArrayList<String> ouGuidCacheList;
    GridPopupWindow popupWindow;
    /**
     * 选人结果
     */
    HashMap<String, Object> checkObject;
    boolean isSingleChoose;
    String groupGuid;
    /**
     * True while browsing address-book groups. Back then reloads the group list instead of popping
     * the stack.
     */
    boolean isGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_chooseperson);
        initView();
    }

    private void initView() {
        // 查询
        new SearchBar(getRootView(), this);
        getNbBar().setNBTitle("人员选择");
        // register
        backTv.setOnClickListener(this);
        checkAllTv.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        operatorIv.setOnClickListener(this);
        // get params
        Tag = getIntent().getStringExtra(CheckTag);
        TransactorFilterUserNames = getIntent()
                .getStringExtra(TransactorFilterUserNamesTAG);
        TransactorFilterUserGuids = getIntent()
                .getStringExtra(TransactorFilterUserGuidsTAG);
        singleChooseMsg = getIntent()
                .getStringExtra(Choose_Tag_Single);
        // Selections made earlier can arrive through the intent. The map's size feeds the count on
        // the confirm button.
        checkObject = (HashMap<String, Object>) getIntent().getSerializableExtra(
                CheckObjct);
        if (checkObject == null) {
            checkObject = new HashMap<String, Object>();
        }
        ouGuidCacheList = new ArrayList<String>();
        ouGuidCacheList.add("");

        listView.setOnItemClickListener(this);

        contactAction = new ContactSyncAction((MOABaseActivity) getActivity());
        // A blank or whitespace-only name filter counts as no filter, and the full tree root is
        // loaded.
        if (TransactorFilterUserNames != null &&
                !"".equals(TransactorFilterUserNames.trim())) {
            // 初始化数据，过滤选人条件
            dealTransactorFilter();
        } else {
            data = contactAction.getOuChildren("");
        }

        // Must run before the adapter reads data, or preselected users would show unchecked.
        initCheckStatus();
        adapter = new ContactListAdapter(data, getActivity());
        if (singleChooseMsg != null) {// 单独报送模式
            if (getIntent().hasExtra(MsgType)) {
                // Read only when the extra exists. Without it the type stays -1, and tapping a
                // user returns them at once without a confirm dialog.
                singleChooseMsgType = getIntent().getIntExtra(MsgType, 0);
            }
            isSingleChoose = true;
            adapter.setSingleMode();
            // Single mode has no confirm button, because a tap on a user ends the screen.
            getNbBar().nbRightText.setVisibility(View.GONE);
        } else {// 选人模式
            isSingleChoose = false;
            getNbBar().nbRightText.setVisibility(View.VISIBLE);
            getNbBar().nbRightText
                    .setText("确定(" + checkObject.size() + ")");
        }
        listView.setAdapter(adapter);
    }

    /**
     * 初始化数据，过滤选人条件
     */
    private void dealTransactorFilter() {
        // 无法添加部门
        topBar.setVisibility(View.GONE);
        // Names and guids are paired by index, e.g. "A;B" with "g1;g2" gives rows A→g1 and B→g2.
        // No check flag is set here; callers run initCheckStatus afterwards.
        String[] names = TransactorFilterUserNames.split(";");
        String[] guids = TransactorFilterUserGuids.split(";");

        if (data == null) {
            data = new ArrayList<HashMap<String, Object>>();
        }
        // The current list object is refilled in place rather than replaced.
        data.clear();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("DisplayName", names[i]);
            item.put("UserGuid", guids[i]);
            item.put("Title", "");
            item.put("type", "user");
            data.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (operatorIv == v) {// 部门按钮
            // Built once and reused. Taps are matched by label text, so the order in btns decides
            // which branch each icon triggers.
            if (popupWindow == null) {
                final String[] btns = {"所有部门", "我的部门", "我的地址簿", "已选"};
                int[] icons = {R.drawable.moa_branch_btn,
                        R.drawable.moa_my_branch_btn,
                        R.drawable.moa_my_address_btn,
                        R.drawable.moa_all_checked_btn};
                popupWindow = new GridPopupWindow(getActivity(), line, btns,
                        icons, new IconClickListener() {
                    @Override
                    public void iconClick(int index) {
                        if ("所有部门".equals(btns[index])) {
                            // The first button resets the stack to the root only. The second
                            // pushes the user's own department above the root, so one back returns
                            // to the top.
                            isGroup = false;
                            ouGuidCacheList.clear();
                            ouGuidCacheList.add("");
                            data = contactAction.getOuChildren("");
                            initCheckStatus();
                            adapter.showCheck = false;
                            adapter.updateData(data);
                        } else if ("我的部门".equals(btns[index])) {
                            isGroup = false;
                            ouGuidCacheList.clear();
                            ouGuidCacheList.add("");
                            ouGuidCacheList.add(MOABaseInfo.getOUGuid());
                            data = contactAction.getOuChildren(MOABaseInfo.getOUGuid());
                            initCheckStatus();
                            adapter.showCheck = false;
                            adapter.updateData(data);
                        } else if ("我的地址簿".equals(btns[index])) {
                            // The stack is left empty until refresh delivers groups. search
                            // re-seeds the root if it is still empty.
                            ouGuidCacheList.clear();
                            groupGuid = "";
                            isGroup = true;
                            showProgress();
                            contactAction.requestOuList();
                        } else if ("已选".equals(btns[index])) {
                            Iterator<String> iter = checkObject.keySet()
                                    .iterator();
                            // Refills data with the very map objects stored in checkObject, so
                            // toggling one here changes the saved selection directly. The stack is
                            // left unchanged.
                            data.clear();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                HashMap<String, Object> item = (HashMap<String, Object>) checkObject
                                        .get(key);
                                data.add(item);
                            }
                            initCheckStatus();
                            adapter.showCheck = false;
                            adapter.updateData(data);
                        }
                        operatorIv.setColorFilter(null);
                    }
                });
                popupWindow.setColumnCount(btns.length);
            }

            // The icon is tinted while the popup is open. Both a selection and a dismiss clear the
            // tint.
            operatorIv.setColorFilter(Color.parseColor("#7bbfea"));
            topBar.setBackgroundColor(Color.WHITE);
            popupWindow.toggle();
            line.clearAnimation();
            popupWindow.setBackgroundAlpha(1f);
            popupWindow.setDismissListener(new GridPopupWindow.PopDismissListener() {

                @Override
                public void onPopDismiss() {
                    operatorIv.setColorFilter(null);
                    line.clearAnimation();
                    topBar.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        } else if (backTv == v) {
            backAction();
        } else if (checkAllTv == v) {
            checkAllAction();
        } else if (clearTv == v) {
            clearAction();
        }
    }

    @Override
    public void onNBRight() {
        // Delivers the selection before closing. finish runs even when no callback is set.
        callBackActivity();
        finish();
    }

    @Override
    public void onNBBack() {
        // At the root back leaves the screen; deeper, it steps up one level instead.
        if (ouGuidCacheList.size() <= 1) {
            super.onNBBack();
        } else {
            backAction();
        }
    }

    /**
     * Converts each selected row map with mapToUserModel. Order follows HashMap iteration, not the
     * order of picking. The raw map is passed along as well.
     */
    void callBackActivity() {
        ArrayList<MOAUserModel> userList = new ArrayList<MOAUserModel>();
        Iterator<String> iterator = checkObject.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            HashMap<String, Object> item = (HashMap<String, Object>) checkObject
                    .get(key);
            MOAUserModel user = contactAction.mapToUserModel(item);
            userList.add(user);
        }
        if (checkCallBack != null) {
            checkCallBack.checkedCallBack(Tag, userList, checkObject);
        }
    }

    @Override
    public void search(String keywords) {
        // With a name filter only the allowed users are listed or searched.
        boolean filtered = TransactorFilterUserNames != null && !"".equals(TransactorFilterUserNames.trim());
        // Empty keywords restore the base list: the preset users when filtered, otherwise the root
        // departments.
        if (TextUtils.isEmpty(keywords)) {
            if (filtered) {
                dealTransactorFilter();
            } else {
                data = contactAction.getOuChildren("");
            }
        } else {
            data = contactAction.searchUsers(keywords);
            if (filtered) {
                // Results outside the preset guids are dropped; e.g. filter "g1;g2" with results
                // g1 and g3 leaves only g1.
                List<String> allowed = Arrays.asList(TransactorFilterUserGuids.split(";"));
                for (Iterator<HashMap<String, Object>> it = data.iterator(); it.hasNext(); ) {
                    if (!allowed.contains(it.next().get("UserGuid"))) {
                        it.remove();
                    }
                }
            }
        }
        initCheckStatus();

        adapter.updateData(data);
        // Re-seeds the root entry when the address-book mode has emptied the stack.
        if (ouGuidCacheList.size() == 0) {
            ouGuidCacheList.add("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes the current data, so data must match what the adapter shows.
        HashMap<String, Object> item = data.get(position);
        if ("ou".equals(item.get("type"))) {// 选人部门，点击部门，则跳转
            if (isGroup) {
                // In address-book mode a group's members load asynchronously, as task 12292 in
                // refresh. Its guid is pushed now, before the result arrives.
                showProgress();
                groupGuid = item.get("OUGuid").toString();
                contactAction.requestUserInfo(groupGuid);
                ouGuidCacheList.add(groupGuid);
            } else {
                String ouGuid = item.get("OUGuid").toString();
                ouGuidCacheList.add(ouGuid);
                data = contactAction.getOuChildren(ouGuid);
                initCheckStatus();
                adapter.showCheck = false;
                adapter.updateData(data);
            }
        } else {// 人员
            // Set only when a MsgType extra was supplied. The tapped user must then confirm before
            // the message is sent.
            if (singleChooseMsgType != -1) {// 单次报送消息
                if (isSingleChoose) {
                    final MOAUserModel user = contactAction.mapToUserModel(item);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("发送到: " + user.DisplayName);
                    builder.setPositiveButton("取消", null);
                    // The positive button is labelled cancel and only dismisses; the negative
                    // button sends through singleCheckCallBack and closes.
                    builder.setNegativeButton("发送", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (singleCheckCallBack != null) {
                                singleCheckCallBack.singleCheckCallBack(Tag,
                                        user);
                            }
                            finish();
                        }
                    });
                    if (singleChooseMsgType == 0) {//文本消息
                        builder.setMessage(singleChooseMsg);
                    } else if (singleChooseMsgType == 2) {//文件消息
                        // Shows the text after the last "/", e.g. "/sdcard/a/b.pdf" gives "b.pdf".
                        // With no slash, lastIndexOf gives -1, so the whole string is shown.
                        String title = singleChooseMsg.substring(
                                singleChooseMsg.lastIndexOf("/") + 1,
                                singleChooseMsg.length());
                        builder.setMessage("文件: " + title);
                    } else if (singleChooseMsgType == 3) { // 语音消息
                        builder.setMessage("[语音]");
                    } else if (singleChooseMsgType == 1) {//图片消息
                        ImageView imageView = new ImageView(this);
                        ImageLoader.getInstance().displayImage(
                                "file://" + singleChooseMsg,
                                imageView,
                                ServiceConfig.buildImageOptions(0,
                                        R.drawable.img_loading, false,
                                        false));
                        builder.setView(imageView);
                    }
                    builder.show();
                }
            } else {// 选人列表
                if (isSingleChoose) {// 单选模式
                    MOAUserModel user = contactAction.mapToUserModel(item);
                    if (singleCheckCallBack != null) {
                        singleCheckCallBack.singleCheckCallBack(Tag, user);
                    }
                    finish();
                } else {
                    // Multi-select toggle. It relies on initCheckStatus having set "check" on
                    // every user row, and it keys the selection by UserGuid.
                    boolean check = (Boolean) item.get("check");
                    if (check) {
                        item.put("check", false);
                        checkObject.remove(item.get("UserGuid").toString());
                    } else {
                        item.put("check", true);
                        checkObject.put(item.get("UserGuid").toString(), item);
                    }
                    adapter.showCheck = true;
                    adapter.updateData(data);
                    updateCheckSize();
                }
            }
        }
    }

    /**
     * Sets "check" true exactly when the row's UserGuid is a key in checkObject. Department rows
     * are left without the flag.
     */
    void initCheckStatus() {
        for (HashMap<String, Object> item : data) {
            Object type = item.get("type");
            if ("user".equals(type)) {
                if (checkObject.containsKey(item.get("UserGuid"))) {
                    item.put("check", true);
                } else {
                    item.put("check", false);
                }
            }
        }
    }

    void updateCheckSize() {
        getNbBar().nbRightText.setText("确定(" + checkObject.size() + ")");
    }

    /**
     * Adds only the user rows now visible. A user who is already picked is overwritten under the
     * same key, so the count does not grow twice.
     */
    void checkAllAction() {
        for (HashMap<String, Object> item : data) {
            Object type = item.get("type");
            if ("user".equals(type)) {
                item.put("check", true);
                checkObject.put(item.get("UserGuid").toString(), item);
            }
        }
        adapter.showCheck = true;
        adapter.updateData(data);
        updateCheckSize();
    }

    /**
     * Empties the whole selection, including users not on screen, but unchecks flags only on
     * visible rows.
     */
    void clearAction() {
        for (HashMap<String, Object> item : data) {
            Object type = item.get("type");
            if ("user".equals(type)) {
                item.put("check", false);
            }
        }
        checkObject.clear();
        adapter.showCheck = true;
        adapter.updateData(data);
        updateCheckSize();
    }

    /**
     * In address-book mode back always reloads the group list. In tree mode the top of the stack
     * is popped and its parent is loaded. Example: ["", A, B] loads A and leaves ["", A]. If the
     * parent is the root, only the root entry stays, so the next back exits.
     */
    void backAction() {
        if (isGroup) {
            ouGuidCacheList.clear();
            showProgress();
            contactAction.requestOuList();
        } else {
            // With one entry or none, the root is reloaded and the stack reset to just "".
            if (ouGuidCacheList.size() <= 1) {
                ouGuidCacheList.clear();
                ouGuidCacheList.add("");
                data = contactAction.getOuChildren("");
                initCheckStatus();
                adapter.updateData(data);
            } else {
                // The parent is read before the top is removed, because afterwards index size-2
                // would point one level higher.
                String guid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);
                ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
                data = contactAction.getOuChildren(guid);
                initCheckStatus();
                adapter.updateData(data);
                if ("".equals(guid)) {
                    ouGuidCacheList.clear();
                    ouGuidCacheList.add("");
                }
            }
        }
    }

    @Override
    public void refresh(final int taskId, final Object obj) {
        hideProgress();
        new ResponseHandler(this, (JsonObject) obj,
                new ResponseHandler.BusinessOkCallback() {

                    @Override
                    public void deal() {
                        if (taskId == 12291) {
                            data = contactAction.toMapList(contactAction
                                    .parseGroupList((JsonObject) obj));
                            initCheckStatus();
                            adapter.updateData(data);
                            if (data.size() == 0) {
                                StatusDialogHelper.showMessage(getContext(), "暂无人员信息");
                            }
                        } else if (taskId == 12292) {
                            data = contactAction.toMapList(contactAction
                                    .parseUserList((JsonObject) obj));
                            initCheckStatus();
                            adapter.updateData(data);
                            if (data.size() == 0) {
                                StatusDialogHelper.showMessage(getContext(), "暂无人员信息");
                            }
                        }
                    }
                }, null, null, null).handleResponse();
    }

    /**
     * Receives the one user picked in single mode, together with the caller's CheckTag value.
     */
    public interface SingleCheckCallBack {
        void singleCheckCallBack(String tag, MOAUserModel checkedUser);
    }

    /**
     * Receives the models of every selected user plus the raw selection map, keyed by UserGuid.
     */
    public interface CheckCallBack {
        void checkedCallBack(String tag, ArrayList<MOAUserModel> checkedUser,
                             HashMap<String, Object> checkObject);
    }
}
