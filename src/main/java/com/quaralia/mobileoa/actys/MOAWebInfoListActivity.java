/*
 * Shows a paged, searchable list of web information items for one category and opens a detail
 * screen for a tapped row. Every load goes through getWebInfoListTask, and its response comes back
 * through refresh. There the task ID decides whether the parsed items replace mDatas (first load,
 * pull-to-refresh or search) or are appended to it (next page). The footer stays attached only
 * while the loaded count fills every requested page. Scrolling to the bottom asks for another page
 * under the same condition.
 */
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
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.WebInfoListParser;
import com.quaralia.mobileoa.adapter.WebInfoListAdapter;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.task.WebInfoListTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOAWebInfoListActivity extends MOABaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, SearchBar.SearchBarListener,
        CallbackHolder.RefreshListener {
	/**
	 * 每页的数据量
	 */
	public static final int pageSize = 20;
	String keyWord = "";
	/**
	 * 1-based page number sent to the server. currentPageIndex * pageSize is also the item count
	 * that a full set of requested pages would hold.
	 */
	int currentPageIndex = 1;
	List<MOAWebInfoModel> mDatas;
	WebInfoListAdapter mAdapter;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	@InjectView(R.id.lv)
	ListView listView;
	ListFootLoadView footLoadView;
	private final int WebInfoGetViewTask_ID = 1;
	private final int WebInfoGetMoreViewTask_ID = 2;
	private String categoryGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_list_layout);

		new SearchBar(this.getRootView(), this);
		footLoadView = new ListFootLoadView(this.getActivity());
		// The footer is added before setAdapter because older Android releases require that for
		// the ListView to wrap the adapter with footer support.
		listView.addFooterView(footLoadView);
		initEvent();
		initData();
	}

	private void initEvent() {
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1, so the response replaces the whole list
				// instead of being appended.
				currentPageIndex = 1;
				getWebInfoListTask(WebInfoGetViewTask_ID);
			}
		});
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		mDatas = new ArrayList<MOAWebInfoModel>();
		mAdapter = new WebInfoListAdapter(this.getContext(), mDatas);
		listView.setAdapter(mAdapter);
		// Kept hidden until refresh sees a full first page.
		listView.removeFooterView(footLoadView);
		// Null when the starting Intent carries no CategoryGuid extra.
		categoryGuid = getIntent().getStringExtra("CategoryGuid");
		this.showProgress();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	/**
	 * 获取信息列表；
	 */
	final void getWebInfoListTask(int taskID) {
		WebInfoListTask task = new WebInfoListTask(taskID, this);
		task.currentPageIndex = currentPageIndex + "";
		task.categoryGuid = categoryGuid;
		task.keyWord = keyWord;
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past mDatas.size() belong to the footer row, which has no item behind
		// it.
		if (position >= mDatas.size()) return;
		Intent intent = new Intent(getContext(), MOAWebInfoDetailActivity.class);
		intent.putExtra("viewtitle", "");
		intent.putExtra("InfoGuid", mDatas.get(position).InfoGuid);
		startActivity(intent);
		// Marks the item read locally so its row redraws without reloading the list.
		mDatas.get(position).IsRead = "1";
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据请求响应
	 */
	@Override
	public void refresh(final int taskID, final Object obj) {
		// The indicators are cleared for every response before ResponseHandler inspects it.
		this.hideProgress();
		this.hideLoading();
		mSwipeLayout.setRefreshing(false);
		new ResponseHandler(this, (JsonObject) obj,
				new ResponseHandler.BusinessOkCallback() {

					@Override
					public void deal() {
						switch (taskID) {
						case WebInfoGetViewTask_ID:
							mDatas.clear();
							mDatas.addAll(WebInfoListParser.parse(obj));
							// Example with pageSize 20: 15 items on page 1 gives 15 < 20, so the
							// footer goes. Exactly 20 items keeps or restores it, since another
							// page may exist.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footLoadView);
								}
							} else {
								if (listView.getFooterViewsCount() < 1) {
									listView.addFooterView(footLoadView);
								}
							}
							mAdapter.notifyDataSetChanged();
							// Jumps back to the top because the list content was replaced.
							listView.setSelection(0);
							// Only a keyword search that returns nothing shows a status message.
							// An empty list with no keyword stays silent.
							if (mDatas.size() == 0 && !("".equals(keyWord))) {
								StatusDialogHelper.showMessage(getContext(),
										"");
							}
							break;
						case WebInfoGetMoreViewTask_ID:
							mDatas.addAll(WebInfoListParser.parse(obj));
							// Example: page 2 returning 12 items gives 32 < 40, so the footer is
							// removed and later scrolls request nothing more.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footLoadView);
								}
							}
							mAdapter.notifyDataSetChanged();

							break;
						}
					}
				}, null, null, null).handleResponse();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// getCount includes the footer while it is attached, so with 20 items the last
			// position, 20, is the footer row.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// With 20 items plus the footer, 21 >= 1 * 20 requests page 2. With 32 items and
				// no footer, 32 < 2 * 20 stops paging.
				if (view.getCount() >= currentPageIndex * pageSize) {
					currentPageIndex++;
					getWebInfoListTask(WebInfoGetMoreViewTask_ID);
				}
			}
			break;
		}
	}

	@Override
	public void search(String keyWord) {
		// Trimming makes whitespace-only input count as no keyword for the empty-result check in
		// refresh. A search always reloads from page 1.
		this.keyWord = keyWord.trim();
		currentPageIndex = 1;
		this.showLoading();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}
}
