/*
 * Provides an abstract base for paged, searchable and pull-to-refresh list screens with swipe
 * menus. onCreate sets the layout and calls initAdapter, where a subclass must assign adapter,
 * then builds views and listeners and starts the first load. Subclasses implement getData to fetch
 * page currentPageIndex for keyWord. Pull-to-refresh, a new search and scrolling to the bottom all
 * set currentPageIndex and isRefresh before calling getData. Results come back through refresh,
 * which needs setModel to have been called and passes the paging state to
 * ContactPhotoUtils.loadList.
 */
package com.quaralia.frame.actys.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public abstract class FrmListActivity extends MOABaseActivity implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        SearchBar.SearchBarListener, SearchCallbacks.SearchListener {

    @InjectView(R.id.lv)
    public SwipeMenuListView listView;
    @InjectView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout mSwipeLayout;

    public SearchBar searchBar;
    public ListFootLoadView footLoadView;
    public BaseAdapter adapter;
    public SwipeMenuCreator creator;

    //model
    private Class modelClass = null;
    //data
    public List dataList = new ArrayList();
    /**
     * Used both as the page size sent to loading and as the threshold for deciding that another
     * page may exist.
     */
    public final int pageSize = 20;
    public int currentPageIndex = 1;
    public String keyWord = "";
    /**
     * True for loads that start again from page 1, and false for loads that continue with the next
     * page, so the loader can tell a reload from an append.
     */
    public boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_list_layout);

        //initialize
        initAdapter();

        //work
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        //search
        searchBar = new SearchBar(getRootView(), this);
        //footLoadView
        footLoadView = new ListFootLoadView(getActivity());
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // added again later; removing it right after hides it until needed.
        listView.addFooterView(footLoadView);
        //adapter
        if (adapter == null) {
            // Thrown when initAdapter did not assign adapter, since every later list call depends
            // on it.
            throw new NullPointerException("");
        }
        listView.setAdapter(adapter);
        listView.removeFooterView(footLoadView);
        //swipe menu
        setSwipeMenu();
    }


    public void initEvent() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 without showing the loading view,
                // because the swipe spinner already shows progress.
                currentPageIndex = 1;
                isRefresh = true;
                getData();
            }
        });
        // Links the list to the refresh layout, so both the swipe-to-refresh gesture and the swipe
        // menu are handled on the same list.
        listView.setSwipeRefreshLayout(mSwipeLayout);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                menuClick(position, menu, index);
            }
        });
    }

    public void initData() {
        showLoading();
        getData();
    }

    public abstract void initAdapter();

    public abstract void getData();

    private void setSwipeMenu() {
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                createMenu(menu);
            }
        };
        listView.setMenuCreator(creator);
    }

    /**
     * @param menu 要做好判断，只有在需要displaySwipe的时间才做
     */
    public void createMenu(SwipeMenu menu) {
        // The default enables swiping for every list; subclasses override it to decide when a menu
        // applies.
        listView.setSwipeEnable(true);
    }


    public void menuClick(int position, SwipeMenu menu, int index) {

    }

    @Override
    public void search(String keyWord) {
        // Trimmed so that surrounding spaces do not change the query; a new keyword always
        // restarts at page 1.
        this.keyWord = keyWord.trim();
        currentPageIndex = 1;
        isRefresh = true;
        showLoading();
        getData();
    }

    public void hideSearch() {
        this.keyWord = null;
        searchBar.clear();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loads more only when the list is idle at its last row and the count reaches a full
            // set of pages. Page 1 with 20 rows gives 20 >= 1*20, so page 2 is requested; 15 rows
            // gives 15 < 20, so it stops.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && view.getCount() >= currentPageIndex * pageSize) {
                currentPageIndex++;
                isRefresh = false;
                getData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * 命令必须设置model
     */
    public void setModel(Class modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        itemClick(parent, view, position);
    }

    public void itemClick(AdapterView<?> parent, View view, int position) {

    }

    @Override
    public void refresh(Object model) {
        hideLoading();
        // Stops the swipe spinner for every result, whether the load came from a refresh, a search
        // or paging.
        mSwipeLayout.setRefreshing(false);
        if (modelClass == null) {
            throw new NullPointerException("");
        }
        // The list is changed only when the result passes the check; otherwise the current rows
        // stay as they are.
        if (ContactPhotoUtils.checkResult(model, true, getActivity())) {
            ContactPhotoUtils.loadList(getActivity(), isRefresh, dataList, model, modelClass,
                    keyWord, pageSize, currentPageIndex, listView, footLoadView, adapter);
        }
    }
}
