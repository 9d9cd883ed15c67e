/*
 * Shows message alerts in pages, with pull-to-refresh, load-more when scrolling stops at the end,
 * and swipe-to-delete. Requests go through MessageAlertAction and come back to refresh with a task
 * id. 196610 carries a message page, 196611 lowers the stored unread count by noRemindCount,
 * 196609 carries the alert counts and then marks all alerts read, and 196612 compares the first
 * parsed item with the stored newest guid. currentPage and data are shared between requests and
 * replies: the page number is advanced only in getNextPage and is stepped back on failure.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.action.MessageAlertAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.adapter.MessageAlertAdapter;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.MessageAlertListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FrmMessageAlertsListFragment extends MOABaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        CallbackHolder.RefreshListener {

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it.
     */
    public FrmMessageAlertsListFragment() {
    }
    /**
    * 消息提醒属性列表
    */
    ArrayList<MOAMessageInfoModel> data = new ArrayList<>();
    /**
     *消息提醒适配器
     */
    MessageAlertAdapter adapter;
    /**
     * 消息提醒数据请求
     */
    MessageAlertAction notificationAction;
    /**
     * 列表视图上拉加载底部视图
     */
    ListFootLoadView footLoadView;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @InjectView(R.id.moa_message_alert_listView)
    MessageAlertListView listView;
    /**
     * 键入消息提醒页页码
     */
    int currentPage;
    /**
     * 设置加载更多页每页包含数据条数
     */
    String PageSize="10";

    /**
     * 判断当前fragment是否处于顶层
     */
    boolean isCurrentFragment;
    /**
     * 本次删除的消息提醒数量
     */
    int noRemindCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout has to be in place before the swipe layout and list fields are used below.
        setLayout(R.layout.moa_message2_alert);
        //设置标题
        getNbBar().setNBTitle("消息提醒");
        //隐藏返回键
        getNbBar().nbBack.setVisibility(View.GONE);
        //实例化数据请求业务类
        notificationAction = new MessageAlertAction(this);
        //添加下拉刷新监听事件
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1, so the 196610 reply replaces the
                // list.
                getFirstPage();
            }
        });
        //实例化底部加载视图
        footLoadView = new ListFootLoadView(getActivity());
        //添加listView 底部视图
        listView.addFooterView(footLoadView);
        //设置滑动监听
        listView.setOnScrollListener(this);
        //设置点击监听
        listView.setOnItemClickListener(this);

        //设置SwipeRefreshLayout 为listView服务
        listView.setSwipeRefreshLayout(mSwipeLayout);
        //设置滑动取消控件滑动响应事件
        listView.setOnDismissCallback(new MessageAlertListView.OnDismissCallback() {
            @Override
            public void onDismiss(int position) {
                // The model is read by position before anything is removed; the same object is
                // then removed from data and passed to the adapter's removeItem.
                MOAMessageInfoModel msgModel = (MOAMessageInfoModel) adapter.getItem(position);
                data.remove(msgModel);
                adapter.removeItem(msgModel);

               String[] delete= new String[]{msgModel.InfoGuid};
                // The array holds one guid, so noRemindCount is 1; the 196611 reply subtracts it
                // from the stored unread count.
                noRemindCount=delete.length;
                // The row is already gone from the screen when the delete is sent, and the failure
                // branches of 196611 only show a dialog without restoring it.
                notificationAction.deleteMessages(delete);

               //删除第一条数据，修改最新消息的InfoGuid记录
                String InfoGuid= ConfigStore.get("Notificaton_First_Guid");
                // If the deleted item was the stored newest message, the guid is blanked, so the
                // next newest-message check sees any first item as new.
                if (msgModel.InfoGuid.equals(InfoGuid)){
                    ConfigStore.put("Notificaton_First_Guid","");
                }
            }
        });
        //实例化适配器
        adapter = new MessageAlertAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.removeFooterView(footLoadView);
        //刷新按钮响应事件
        getStatusItem().getIvStatus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                hideStatus();
                // Same as getFirstPage, except that the loading view is shown and the status view
                // hidden first.
                currentPage = 1;
                notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
            }
        });

        //显示加载中...
        showLoading();
        getFirstPage();
    }

    /**
     * 获取第一页数据
     */
    void getFirstPage() {
        // Setting the page to 1 makes the 196610 reply clear data before adding the new items.
        currentPage = 1;
        notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
    }

    /**
     * 获取下一页数据
     */
    void getNextPage() {
        // The page is raised before the request; the failure callbacks lower it again so a retry
        // asks for the same page, e.g. a failed page 3 returns currentPage to 2.
        currentPage++;
        notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
    }

    @Override
    public void onResume() {
        super.onResume();
        isCurrentFragment = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isCurrentFragment = false;
    }

    @Override
    public void onVisible() {
        notificationAction.loadAlertNum();
    }


    @Override
    public void refresh(int what, Object object) {
        // The loading indicator is hidden for every task id before the reply is dispatched.
        hideLoading();
        if (what == 196610) {
            new ResponseHandler((BaseActivity) getActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    // Stops the pull-to-refresh spinner whichever way the request started.
                    mSwipeLayout.setRefreshing(false);

                    // Page 1 replaces the list and later pages append to it.
                    if (currentPage == 1) {
                        data.clear();
                    }
                    ArrayList<MOAMessageInfoModel> infos = notificationAction.parseMessageList((JsonObject) object);
                    data.addAll(infos);
                    // A short page means there is no more data. With PageSize "10", a reply of 7
                    // items removes the footer, while 10 items keeps or adds it so the next scroll
                    // can load more.
                    if (infos.size() < Integer.parseInt(PageSize)) {
                        // The count checks stop the footer from being added twice or removed when
                        // it is not there.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.removeFooterView(footLoadView);
                        }
                    } else {
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footLoadView);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // If the list is empty after the reply, the empty state is shown.
                    if (data.size() == 0) {

                        showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
                    }else {
                        // Only a page-1 reply updates the stored newest guid; later pages leave it
                        // alone.
                        if (currentPage == 1){
                            //保存最新消息的guid
                            ConfigStore.put("Notificaton_First_Guid",data.get(0).InfoGuid);
                        }
                    }
                }
            },null,new ResponseHandler.NoDataCallback() {
                @Override
                public void deal() {
                    mSwipeLayout.setRefreshing(false);
                    // 下一页未取到，页码退回以便重新加载
                    if (currentPage > 1) currentPage--;
                    showStatus(ThemeManager.getWifiIconRes(), ThemeManager.getNetworkErrorMessage());
                }
            }, new ResponseHandler.FailCallback() {
                @Override
                public void deal() {
                    mSwipeLayout.setRefreshing(false);
                    // Same rollback as in the no-data case, so the scroll check asks for this page
                    // again.
                    if (currentPage > 1) currentPage--;
                    showStatus(ThemeManager.getServerIconRes(), "服务器请求失败");
                }
            }).handleResponse();

        } else if(what == 196611){
            new ResponseHandler((BaseActivity) getActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    // An empty stored count is taken as 0. For example, a stored "5" with
                    // noRemindCount 1 gives 4, and a result below 0 is clamped to 0 on the next
                    // line.
                    int remind= ("".equals(ConfigStore.get("SYS_ALERT_MESSAGE")) ? 0 : Integer.parseInt(ConfigStore.get("SYS_ALERT_MESSAGE")))-noRemindCount;
                    remind = remind<0?0:remind;
                    ConfigStore.put("SYS_ALERT_MESSAGE",String.valueOf(remind));
                    // Tab 0's badge is updated through the static main tab bar instance, which
                    // must exist when this reply arrives.
                    FrmMainTabbarFragment.mainTabbarFragment.changeTips(0,String.valueOf(remind));

                    // If the last item was deleted, page 1 is fetched again. Otherwise the footer
                    // is removed, and load-more stays off until a full page reply adds it back.
                    if (data.size()==0){
                        currentPage = 1;
                        notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
                    }else {
                        if (listView.getFooterViewsCount() == 1) {
                            listView.removeFooterView(footLoadView);
                        }
                    }
                }
            },null,new ResponseHandler.NoDataCallback() {
                @Override
                public void deal() {
                    StatusDialogHelper.show(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.FailCallback() {
                @Override
                public void deal() {
                    StatusDialogHelper.show(getContext(), "服务器请求失败");
                }
            }).handleResponse();


        }else if (what == 196609){
            new ResponseHandler((BaseActivity) getActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    //更新系统提醒未读数
                    String systemMessage = ((JsonObject) object).getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum")
                            .get("SystemMessageNum").getAsString();
                    // The server's count is stored as text under the same key that the 196611
                    // branch reads and lowers.
                    ConfigStore.put("SYS_ALERT_MESSAGE",systemMessage);
                    FrmMainTabbarFragment.mainTabbarFragment.changeTips(0,systemMessage);
                    // The new count is stored and shown before the mark-all-read request is sent.
                    notificationAction.markAllRead();
                }
            },null,new ResponseHandler.NoDataCallback() {
                @Override
                public void deal() {
                    StatusDialogHelper.show(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.FailCallback() {
                @Override
                public void deal() {
                    StatusDialogHelper.show(getContext(), "服务器请求失败");
                }
            }).handleResponse();
        }else if (what == 196612){
            new ResponseHandler((BaseActivity) getActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    //得到最新的一条消息
                    final ArrayList<MOAMessageInfoModel> infos = notificationAction.parseMessageList((JsonObject) object);
                    // A non-empty reply is judged only by its first item: if that item differs
                    // from the stored newest guid, page 1 is reloaded, and an equal guid leaves
                    // the list as it is.
                    if (infos!=null&&infos.size()>0){
                        //获取消息提醒返回的数据对象
                        MOAMessageInfoModel newMsgModel = infos.get(0);
                        //获取第一条消息的infoGuid;
                        String firstInfoGuid= ConfigStore.get("Notificaton_First_Guid");
                        if (!newMsgModel.InfoGuid.equals(firstInfoGuid)){
                            currentPage = 1;
                            notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
                        }
                    }else if(infos!=null&&infos.size()==0){
                        // An empty reply shows the empty state and leaves data unchanged.
                        showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
                    }
                }
            },null,new ResponseHandler.NoDataCallback() {
                @Override
                public void deal() {
                    // If messages are on screen, only a dialog is shown so the list stays visible;
                    // if there are none, the full status view takes its place.
                    if(data!=null&&data.size()>=1){
                        StatusDialogHelper.show(getContext(), "网络请求超时");
                    }else {
                        showStatus(ThemeManager.getWifiIconRes(), ThemeManager.getNetworkErrorMessage());
                    }
                }
            }, new ResponseHandler.FailCallback() {
                @Override
                public void deal() {
                    // Same split as in the no-data case, using the server-failure texts.
                    if(data!=null&&data.size()>=1){
                        StatusDialogHelper.show(getContext(), "服务器请求失败");
                    }else {
                        showStatus(ThemeManager.getServerIconRes(), "服务器请求失败");
                    }
                }
            }).handleResponse();
        }
    }

    /**
     * 列表条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 底部"加载更多"行不是消息
        if (position >= data.size()) return;
        Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
        // MAILGUID carries the message's MailGuid to the mail detail screen.
        intent.putExtra("MAILGUID", ((MOAMessageInfoModel) adapter.getItem(position)).MailGuid);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs only when scrolling stops, so one fling sends at most one page request.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The last visible position equals count minus 1 when the final row, which is the
            // footer when one is attached, is on screen.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 当前页已返回（已有 currentPage 页的数据）才请求下一页
                if (listView.getFooterViewsCount() == 1 && data.size() >= currentPage * Integer.parseInt(PageSize)) {
                    // For example, with currentPage 2 and PageSize 10, the footer must be present
                    // and data must hold at least 20 items before page 3 is requested.
                    getNextPage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
