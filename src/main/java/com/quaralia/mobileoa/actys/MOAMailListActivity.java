/*
 * Shows a paged, searchable list of mails for one of four views chosen by whichSegAction: two
 * nav-bar segments, plus a task view and an unread view picked from a popup grid. Swipe actions on
 * a row sign, mark read or delete that mail. Each list, delete and mark-read reply arrives in
 * refresh, which switches on the task id to replace, extend or edit mDatas and then notifies
 * mAdapter. currentPageIndex, keyWord and whichSegAction are shared state that getEmailListTask
 * reads, so callers set them before starting a request. The footer load view stays attached only
 * while the latest reply filled its page.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.controls.SearchBar.SearchBarListener;
import com.quaralia.frame.core.controls.SegActionListener;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ResponseHandler.BusinessOkCallback;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.adapter.MOAEmailListAdapter;
import com.quaralia.mobileoa.model.MOAEmaiListlModel;
import com.quaralia.mobileoa.task.DeleteEmailTask;
import com.quaralia.mobileoa.task.EmailListTask;
import com.quaralia.mobileoa.task.MarkEmailReadTask;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MOAMailListActivity extends MOABaseActivity implements OnScrollListener, OnItemClickListener,
		SearchBarListener, SegActionListener, RefreshListener {

	/**
	 * Ids handed to each task and passed back as the which argument of refresh, which switches on
	 * them, so they must stay distinct.
	 */
	private final int GetEmailListTask_ID = 1;
	private final int GetEmailMoreListTask_ID = 2;
	private final int DeleteEmailTask_ID = 3;
	private final int MarkReadTask_ID = 4;
	public static final String boxType_receive = "";
	public static final String boxType_send = "";
	public static final String boxType_draft = "";
	/**
	 * getEmailListTask picks the box type from whichSegAction: 0 uses receive, 1 draft, 2 task and
	 * 3 unread.
	 */
	public static final String boxType_task = "1";
	public static final String boxType_recycle = "";
	public static final String boxType_unread = "Mail_GetUnreadList_V6";

	/**
	 * Rows per page; a list shorter than currentPageIndex * pageSize means no more pages, e.g. 35
	 * rows after page 2 is below 40, so the footer goes and scrolling stops loading.
	 */
	public static final int pageSize = 20;

	/**
	 * 1-based page number sent with the next request; reset to 1 on pull-to-refresh, search, view
	 * change and a sent mail, and raised by scrolling to the bottom.
	 */
	int currentPageIndex = 1;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	@InjectView(R.id.lv)
	SwipeMenuListView listView;
	List<MOAEmaiListlModel> mDatas;
	MOAEmailListAdapter mAdapter;
	ListFootLoadView footLoadView;
	SwipeMenuCreator creator;
	GridPopupWindow popupWindow;
	private SearchBar searchBar;
	String keyWord = "";

	/**
	 * Current view: 0 and 1 are the two segments, 2 the task view, 3 the unread view; it selects
	 * the box type, the first swipe action and the popup entries.
	 */
	int whichSegAction = 0;
	/**
	 * Row index of a pending delete, read when the delete reply arrives; -1 when none is pending.
	 */
	int selectedIndex = -1;
	/**
	 * Mail whose mark-read reply is being handled, set just before refresh runs for
	 * MarkReadTask_ID.
	 */
	MOAEmaiListlModel readMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_list_layout);
		this.initView();
		this.initEvent();
		// initData removes the footer that initView created and starts the first load, so it must
		// run after both other steps.
		this.initData();
	}

	private void initView() {
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		searchBar = new SearchBar(getRootView(), this);
		getNbBar().addNBCustomView(
				new ActionBarSeg(getActivity(), this, new String[] { "", "" }, R.drawable.frm_nav_tab_bg,
						0).buildSegments());
		footLoadView = new ListFootLoadView(getActivity());
		// Attached here and removed again in initData; refresh re-adds it once a full page
		// arrives.
		listView.addFooterView(footLoadView);
		setSwipeMenu();
	}

	private void initEvent() {
		mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPageIndex = 1;// 重置pageIndex为1
				getEmailListTask(GetEmailListTask_ID);
			}
		});
		listView.setSwipeRefreshLayout(mSwipeLayout);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {// 菜单事件监听

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu, int index) {
						// index is the menu item position as built in setSwipeMenu: 0 the
						// sign/mark-read item, 1 the delete item.
						switch (index) {
						case 0:// 签批/标记已读
							// View 1 opens the sign screen for the mail; other views mark it read
							// unless haveread is already "1", which only shows a status dialog.
							if (whichSegAction == 1) {// 待签批
								Intent intent = new Intent(getContext(), MOAMailSignActivity.class);
								intent.putExtra("MailGuid", mDatas.get(position).MAILGUID);
								startActivity(intent);
							} else {// 标记已读
								if (!"1".equals(mDatas.get(position).haveread)) {
									// The reply marks the mail it was sent for, whatever was tapped meanwhile.
									final MOAEmaiListlModel mail = mDatas.get(position);
									MarkEmailReadTask markReadTask = new MarkEmailReadTask(MarkReadTask_ID,
											new RefreshListener() {
												@Override
												public void refresh(int which, Object obj) {
													readMail = mail;
													MOAMailListActivity.this.refresh(which, obj);
												}
											});
									markReadTask.mailGuid = mail.MAILGUID;
									markReadTask.start();
								} else {
									StatusDialogHelper.show(getContext(), "");
								}
							}
							break;
						case 1:// 删除
							showLoading();
							// The delete reply carries no position, so the row index is kept here
							// and refresh removes mDatas at it.
							selectedIndex = position;
							DeleteEmailTask deleteTask = new DeleteEmailTask(DeleteEmailTask_ID, MOAMailListActivity.this);
							deleteTask.mailGuid = mDatas.get(position).MAILGUID;
							deleteTask.start();
							break;
						default:
							break;
						}
					}
				});
	}

	private void initData() {
		mDatas = new ArrayList<MOAEmaiListlModel>();
		mAdapter = new MOAEmailListAdapter(getContext(), mDatas);
		mAdapter.setStatus("");
		listView.setAdapter(mAdapter);
		// Kept off until the first reply shows whether a full page came back.
		listView.removeFooterView(footLoadView);
		showLoading();
		getEmailListTask(GetEmailListTask_ID);
	}

	private void setSwipeMenu() {
		// The creator does not branch, so each row gets the same two items in the order that
		// onMenuItemClick expects.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				menu.clear();// 清空现有菜单
				// create "sign/mark read" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// set item width
				openItem.setWidth(NetDiskAction.dpToPx(90,getContext()));
				// set item title
				openItem.setTitle("");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(NetDiskAction.dpToPx(90,getContext()));
				// set item title
				deleteItem.setTitle("");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
	}
	
	@Override
	public void onNBRight() {
		// Built lazily and reused for toggling until an icon is clicked, which nulls it so the
		// next press rebuilds entries for the then-current view: views 0 and 1 offer unread and
		// task, view 2 both segments, view 3 segments and task.
		if (null == popupWindow) {
			String[] titles;
			int[] icons;
			if (whichSegAction < 2) {
				titles = new String[] { "", "", "", "" };
				icons = new int[] { R.drawable.moa_email_add_btn, R.drawable.moa_email_unread_btn,
						R.drawable.moa_email_task_btn, R.drawable.moa_email_collect_btn };
			} else if (whichSegAction > 2) {
				titles = new String[] { "", "", "", "", "" };
				icons = new int[] { R.drawable.moa_email_add_btn, R.drawable.moa_email_inbox_btn,
						R.drawable.moa_email_outbox_btn, R.drawable.moa_email_task_btn, R.drawable.moa_email_collect_btn };
			} else {
				titles = new String[] { "", "", "", "" };
				icons = new int[] { R.drawable.moa_email_add_btn, R.drawable.moa_email_inbox_btn,
						R.drawable.moa_email_outbox_btn, R.drawable.moa_email_collect_btn };
			}
			
			popupWindow = new GridPopupWindow(getActivity(), getNbBar().nbRight, titles, icons, new IconClickListener() {
				@Override
				public void iconClick(int which) {
					// Branches compare icon ids, not positions, because the arrays differ per
					// view; e.g. the task icon is at index 2 in the four-entry set but 3 in the
					// five-entry set.
					if (icons[which] == R.drawable.moa_email_task_btn) {
						getNbBar().setNBTitle(titles[which]);
						whichSegAction = 2;
						getNewData();
					} else if (icons[which] == R.drawable.moa_email_inbox_btn) {
						whichSegAction = 0;
						getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
						getNbBar().nbTitle.setVisibility(View.GONE);
						((ActionBarSeg)getNbBar().getNBCustomView()).selectSegment(0);
						getNewData();
					} else if (icons[which] == R.drawable.moa_email_outbox_btn) {
						whichSegAction = 1;
						getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
						getNbBar().nbTitle.setVisibility(View.GONE);
						((ActionBarSeg)getNbBar().getNBCustomView()).selectSegment(1);
						getNewData();
					} else if (icons[which] == R.drawable.moa_email_add_btn) {// 写信
						Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
						intent.putExtra("viewtitle", "");
						// Request code 1 is matched in onActivityResult, which reloads page 1 when
						// the editor returns RESULT_OK.
						startActivityForResult(intent, 1);
					} else if (icons[which] == R.drawable.moa_email_unread_btn) {// 查询未读
						getNbBar().setNBTitle(titles[which]);
						whichSegAction = 3;
						getNewData();
					} else if (icons[which] == R.drawable.moa_email_collect_btn) {// 查询收藏邮件
						Intent intent = new Intent(getContext(), MOACollectionActivity.class);
						startActivity(intent);
					}
					popupWindow = null;
				}
			});
			popupWindow.setColumnCount(titles.length);
		}
		popupWindow.toggle();
	}
	
	final void getEmailListTask(int which) {
		EmailListTask task = new EmailListTask(which, this);
		// A whichSegAction outside 0 to 3 leaves boxType at whatever the task holds by default.
		if (whichSegAction == 0) {
			task.boxType = boxType_receive;
		} else if (whichSegAction == 1) {
			task.boxType = boxType_draft;
		} else if (whichSegAction == 2) {
			task.boxType = boxType_task;
		} else if (whichSegAction == 3) {
			task.boxType = boxType_unread;
		}
		// Sent as a string, e.g. "3" for the third page.
		task.pageIndex = "" + currentPageIndex;
		task.keyWord = keyWord;
		task.start();
	}
	
	final void getNewData() {
		// A new view starts unfiltered from page 1.
		searchBar.clear();
		keyWord = "";
		currentPageIndex = 1;
		getEmailListTask(GetEmailListTask_ID);
	}

	@Override
	public void segAction(final int which) {
		// Tapping the already-selected segment does not reload.
		if (which != whichSegAction) {
			whichSegAction = which;
			getNewData();
		}
	}

	@Override
	public void search(String keyword) {
		keyWord = keyword.trim();
		currentPageIndex = 1;
		showLoading();
		getEmailListTask(GetEmailListTask_ID);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否到底
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 判断最后一条是否大于currentPageIndex*pageSize
				if (view.getCount() < currentPageIndex * pageSize) {
					return;
				} else {
					// Raised before the request so the page-size check in refresh uses the new
					// page number.
					currentPageIndex++;
					getEmailListTask(GetEmailMoreListTask_ID);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the footer have a position of mDatas.size() or more and are ignored.
		if (position < mDatas.size()) {
			selectedIndex = position;
			Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
			intent.putExtra("MAILGUID", mDatas.get(position).MAILGUID);// Guid
			intent.putExtra("boxType", whichSegAction == 1 ? boxType_draft : boxType_receive);//当前箱类型
			startActivity(intent);
			// Marked read locally straight away, without a server call or waiting on the detail
			// screen.
			mDatas.get(position).haveread = "1";
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refresh(final int which, final Object obj) {
		// Loading and pull-to-refresh indicators are cleared for every task id before the reply is
		// handled.
		hideLoading();
		mSwipeLayout.setRefreshing(false);
		new ResponseHandler(this, (JsonObject) obj, new BusinessOkCallback() {
			public void deal() {
				switch (which) {
				case GetEmailListTask_ID:
					mDatas.clear();
					mDatas.addAll(EmailDataParser.parseMailList(obj));
					// A first page is full at pageSize rows; e.g. 20 rows keeps or re-adds the
					// footer, 7 removes it.
					if (mDatas.size() < currentPageIndex * pageSize) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footLoadView);
						}
					} else if (listView.getFooterViewsCount() < 1) {
						listView.addFooterView(footLoadView);
					}
					if (whichSegAction == 0) {
						mAdapter.setStatus("");
					} else if (whichSegAction == 1) {
						mAdapter.setStatus("");
					} else if (whichSegAction == 2) {
						mAdapter.setStatus("");
					} else if (whichSegAction == 3) {
						mAdapter.setStatus("");
					}
					mAdapter.notifyDataSetChanged();
					// The contents were replaced, so the list scrolls back to the top.
					listView.setSelection(0);
					// The dialog appears only for an empty search result, not for an empty box.
					if (mDatas.size() == 0 && !"".equals(keyWord)) {
						StatusDialogHelper.show(getContext(), "");
					}
					break;
				case GetEmailMoreListTask_ID:
					mDatas.addAll(EmailDataParser.parseMailList(obj));
					// mDatas.size() now counts all loaded pages, so e.g. 40 rows after page 2
					// keeps the footer while 33 removes it.
					if (mDatas.size() < currentPageIndex * pageSize && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footLoadView);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case DeleteEmailTask_ID://删除邮件
					hideLoading();
					// Removes the row at the index saved when delete was swiped.
					mDatas.remove(selectedIndex);
					mAdapter.notifyDataSetChanged();
					selectedIndex = -1;
					StatusDialogHelper.show(getContext(), "");
					break;
				case MarkReadTask_ID://标记已读
					readMail.haveread = "1";
					mAdapter.notifyDataSetChanged();
					StatusDialogHelper.show(getContext(), "");
					break;
				}
			}
		}, null, null, null).handleResponse();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the compose request from the popup, code 1, returning RESULT_OK reloads from page
		// 1.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			currentPageIndex = 1;
			getEmailListTask(GetEmailListTask_ID);
		}
	}

}
