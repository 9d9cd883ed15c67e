package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.SegActionListener;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.adapter.TodoHandleAdapter;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.google.gson.JsonObject;

import java.util.List;

public class MOATodoListActivity extends MOABaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, SearchBar.SearchBarListener, SegActionListener,
        CallbackHolder.RefreshListener {

    @InjectView(R.id.lv)
    ListView mlistview;
    SwipeRefreshLayout mSwipeLayout;
    ListFootLoadView footLoadView;
    public TodoHandleAdapter handleAdapter;
    MOATodoAction moaTodoAction;

    /**
     * True for the to-do segment, false for the done segment; it goes with every load and to the
     * detail screen.
     */
    public Boolean IsTodo = true;
    private final String[] todoTitles = {"待办", "已办"};
    GridPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOATodoAction.init(this);
        setLayout(R.layout.moa_todolist);
        moaTodoAction = new MOATodoAction(this);
        getNbBar().addNBCustomView(
                new ActionBarSeg(getActivity(), this, todoTitles, R.drawable.frm_nav_tab_bg, 0).buildSegments());
        showProgress();

        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.GONE);
        new SearchBar(getRootView(), this);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads page 1 with the current keyword; the spinner is stopped in
        // refresh when the response arrives.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PageIndex = 1;
                moaTodoAction.loadTodos(currentKeyword, IsTodo, PageIndex, PageSize);
            }
        });
        footLoadView = new ListFootLoadView(getActivity());
        // The footer is added before setAdapter, which older ListView versions need for footers
        // added later, and is removed right after; refresh adds it back once a full page arrives.
        mlistview.addFooterView(footLoadView);
        mlistview.setOnScrollListener(this);
        mlistview.setOnItemClickListener(this);
        handleAdapter = new TodoHandleAdapter(moaTodoAction.todoList, this);
        mlistview.setAdapter(handleAdapter);
        mlistview.removeFooterView(footLoadView);
    }

    @Override
    public void onNBRight() {
        // The popup is built on the first tap and reused; later taps only toggle it.
        if (popupWindow == null) {
            String[] labelList = {"发文", "收文", "审批", "全部"};
            int[] iconList = {R.drawable.moa_todo_fw, R.drawable.moa_todo_sw, R.drawable.moa_todo_sp,
                    R.drawable.moa_todo_other};
            popupWindow = new GridPopupWindow(getActivity(), getNbBar().nbRight, labelList, iconList,
                    new IconClickListener() {
                        @Override
                        public void iconClick(int position) {
                            // Positions 0 to 2 set the category fw, sw or sp; position 3 or any
                            // other clears it. The category stays on the action, so later pages,
                            // searches and segment switches keep using it.
                            switch (position) {
                                case 0:
                                    moaTodoAction.category = "fw";
                                    break;
                                case 1:
                                    moaTodoAction.category = "sw";
                                    break;
                                case 2:
                                    moaTodoAction.category = "sp";
                                    break;
                                case 3:
                                    moaTodoAction.category = "";
                                    break;
                                default:
                                    moaTodoAction.category = "";
                                    break;
                            }
                            PageIndex = 1;
                            // A category change reloads page 1 with no keyword, and the next pages
                            // follow it.
                            currentKeyword = "";
                            moaTodoAction.loadTodos("", IsTodo, PageIndex, PageSize);
                        }
                    });
            popupWindow.setColumnCount(4);
        }
        popupWindow.toggle();
    }

    /**
     * PageSize is also the full-page threshold in refresh; loadingMore blocks a second load-more
     * until a response arrives.
     */
    public final int PageSize = 20;
    public int PageIndex = 1;
    boolean loadingMore;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer, so with 20 rows and a footer the count is 21 and
            // position 20, the footer, must be visible.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // A footer in the list means the last page came back full. Reaching the last row,
                // which is the footer, loads the next page. With no footer, or while the page asked
                // for last has not come back, no more pages are requested.
                if (mlistview.getFooterViewsCount() == 1 && !loadingMore) {
                    loadingMore = true;
                    PageIndex++;
                    moaTodoAction.loadTodos(currentKeyword, IsTodo, PageIndex, PageSize);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void refresh(int what, final Object obj) {
        switch (what) {
            // Only what == 1 is handled. The spinner, loadingMore and both progress indicators are
            // reset before the response is checked, so they clear whatever the response holds.
            case 1:
                mSwipeLayout.setRefreshing(false);
                loadingMore = false;
                hideProgress();
                hideLoading();
                new ResponseHandler(MOATodoListActivity.this, (JsonObject) obj, new ResponseHandler.BusinessOkCallback() {
                    @Override
                    public void deal() {
                        List<MOATodoHandleModel> todoList = MOATodoAction.parseTodos((JsonObject) obj);
                        // PageIndex is read when the response arrives, not when the request was
                        // sent; page 1 replaces the list and later pages append to it.
                        if (PageIndex == 1)
                            moaTodoAction.todoList.clear();
                        for (MOATodoHandleModel todo : todoList) {
                            moaTodoAction.todoList.add(todo);
                        }
                        // A page with fewer than PageSize rows is taken as the end of the data, so
                        // the footer is removed. A full page restores it so scrolling can load more.
                        if (todoList.size() < PageSize) {
                            // For example, 45 items arrive as 20, 20 and 5; the third page removes
                            // the footer, so scrolling to the end requests nothing more.
                            if (mlistview.getFooterViewsCount() == 1)
                                mlistview.removeFooterView(footLoadView);
                        } else {
                            if (mlistview.getFooterViewsCount() == 0)
                                mlistview.addFooterView(footLoadView);
                        }
                        handleAdapter.notifyDataSetChanged();
                    }
                }, null, null, null).handleResponse();

                break;
            default:
                break;
        }

    }

    public String currentKeyword = "";

    @Override
    public void search(String content) {
        // A search restarts at page 1 and stores the keyword so pull-to-refresh, load-more and the
        // reload after a detail result reuse it.
        PageIndex = 1;
        showLoading();
        currentKeyword = content;
        moaTodoAction.loadTodos(content, IsTodo, PageIndex, PageSize);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the data, such as the footer row, are ignored.
        if (position < moaTodoAction.todoList.size()) {
            MOATodoHandleModel todoModel = moaTodoAction.todoList.get(position);
            // A missing or empty CanHanle counts as "0". In the to-do segment "0" shows a message
            // to handle the item on PC and stops, while "-1" shows the same message and still
            // opens the detail; in the done segment every item opens.
            if (todoModel.CanHanle == null || todoModel.CanHanle.equals(""))
                todoModel.CanHanle = "0";
            if (todoModel.CanHanle.equals("-1")) {
                if (IsTodo)
                    StatusDialogHelper.show(getActivity(), "该待办请在PC端处理!");

            } else if (todoModel.CanHanle.equals("0"))
                if (IsTodo) {
                    StatusDialogHelper.show(getActivity(), "该待办请在PC端处理!");
                    return;
                }

            Intent intent = new Intent(MOATodoListActivity.this, MOATodoDetailActivity.class);
            intent.putExtra("messageitemguid", todoModel.MessageItemGuid);
            // The detail screen gets the item guid, "1" or "0" for to-do or done, and the CanHanle
            // value, set to "0" above when it was missing.
            intent.putExtra("istodo", IsTodo ? "1" : "0");
            intent.putExtra("CanHanle", todoModel.CanHanle);
            startActivityForResult(intent, 23);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED reloads page 1 with the current keyword.
        // The request code is not checked.
        if (resultCode != RESULT_CANCELED) {
            PageIndex = 1;
            moaTodoAction.loadTodos(currentKeyword, IsTodo, PageIndex, PageSize);
        }

    }

    @Override
    public void segAction(int index) {
        // Index 0 selects to-do and any other index done; a switch clears the keyword and reloads
        // page 1 but keeps the category.
        if (index == 0) {
            IsTodo = true;
        } else {
            IsTodo = false;
        }
        PageIndex = 1;
        currentKeyword = "";
        moaTodoAction.loadTodos("", IsTodo, PageIndex, PageSize);

    }

}
