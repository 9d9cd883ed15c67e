/*
 * Shows the locally stored chat history with one contact or group, 30 messages a page, opening on
 * the newest page. The arrow buttons step one page by querying relative to the first or last
 * message on screen, while the go-to button jumps by page number. A keyword search runs in a
 * background task, whose list comes back through refresh into showSearchResultUI. Tapping a result
 * works out that message's page and shows it. pageNum, totalPages and mDataArrays are shared by
 * every path, and pageNum set below 1 marks that search results are on screen.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.SearchBar;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileim.adapter.ChatMsgAdapter;
import com.quaralia.mobileim.adapter.ChatSearchAdapter;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.sync.LocalMessageQueryTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IMChatRecordActivity extends MOABaseActivity implements View.OnClickListener, SearchBar.SearchBarListener, CallbackHolder.RefreshListener {
	
	/**
	 * Backing list of the ChatMsgAdapter; refreshUI clears and refills it in place so the adapter
	 * sees the change.
	 */
	List<IMChatMsgModel> mDataArrays = new ArrayList<IMChatMsgModel>();
	ChatMsgAdapter mAdapter;
	ListView mListView;
	ImageButton ibLArrows;
	ImageButton ibRArrows;
	LinearLayout llArrows;
	
	/**
	 * Current page, 1-based, used for the label, the arrow states and page queries; 0 while search
	 * results are shown.
	 */
	int pageNum;
	int totalPages;
	int totalNum;
	int itemNums = 30;
	private Button btnGotoPage;
	private EditText etPageNum;
	TextView tvPageNum;
	
	private int IMRecord_Search_TaskId = 1;
	
	String mySequenceId;
	String fromSequenceId;
	private String fromName;

	String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_record_activity);
		initView();
		initEvents();
		initData();
	}
	
	public void initView() {
		new SearchBar(getRootView(), this);
		mListView = (ListView) findViewById(R.id.lv);
		ibLArrows = (ImageButton) findViewById(R.id.ib_leftArrows);
		ibRArrows = (ImageButton) findViewById(R.id.ib_rightArrows);
		llArrows = (LinearLayout) findViewById(R.id.ll_arrows);
		btnGotoPage = (Button) findViewById(R.id.btn_gotopage);
		etPageNum = (EditText) findViewById(R.id.et_pagenum);
		tvPageNum = (TextView) findViewById(R.id.tv_pagenum);
		ibRArrows.setEnabled(false);
		// The right arrow starts disabled because the activity opens on the last page.
		ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
	}
	
	private void initEvents() {
		ibLArrows.setOnClickListener(this);
		ibRArrows.setOnClickListener(this);
		btnGotoPage.setOnClickListener(this);
	}
	
	private void initData() {
		mySequenceId = ConfigStore.getString("MOAConfigKeys_SequenceId");
		fromSequenceId = this.getIntent().getStringExtra("fromSequenceId");//聊天用户sequenceId
		fromName = this.getIntent().getStringExtra("fromName");	
		type=this.getIntent().getStringExtra("type");
		
		getNbBar().setNBTitle(fromName+"(本地)");
		totalNum = ChatDataStore.countMessages(fromSequenceId, type);
		// Ceiling division: 61 messages give (61 + 29) / 30 = 3 pages, and 0 messages give 0
		// pages.
		totalPages = (totalNum + itemNums - 1) / itemNums;
		pageNum = totalPages;
		tvPageNum.setText(pageNum + "/" + totalPages);
		// With fewer than two pages there is nothing older to go back to.
		if (totalNum < 1 || totalPages < 2) {
			ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
			ibLArrows.setEnabled(false);
		}
		mDataArrays = getData();
		mAdapter = new ChatMsgAdapter(this, mDataArrays, mySequenceId);
		mListView.setAdapter(mAdapter);
		// Scroll to the bottom so the newest message on the page is visible.
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	// direction 0 loads the page before msgId, 1 the page after it
	public List<IMChatMsgModel> getData(String msgId, int direction) {
		return ChatDataStore.queryMessages(fromSequenceId, itemNums, msgId, direction, type);
	}
	
	/**
	 * Loads by the current pageNum, so callers set pageNum first.
	 */
	public List<IMChatMsgModel> getData() {
		return ChatDataStore.queryMessagesByPage(fromSequenceId, itemNums, pageNum, type);
	}
	
	@Override
	public void onClick(View v) {
		if (v == ibLArrows) {
			// The next query is anchored on a shown message's msgid, so an empty page cannot move.
			if (mDataArrays != null && mDataArrays.size() > 0) {
				// pageNum only drives the label and arrow states; the rows come from the
				// msgid-anchored query.
				pageNum--;
				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);	
				} else {
					ibLArrows.setEnabled(true);
					ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				}
				refreshUI(getData(mDataArrays.get(0).msgid, 0));
			}
		} else if (v == ibRArrows) {
			if (mDataArrays != null && mDataArrays.size() > 0) {
				pageNum++;
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				} else {
					ibRArrows.setEnabled(true);
					ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				}
				refreshUI(getData(mDataArrays.get(mDataArrays.size() - 1).msgid, 1));
			}
		} else if (v == btnGotoPage) {
			// Jumping needs a typed value and at least two pages.
			if (!TextUtils.isEmpty(etPageNum.getText()) && totalPages >= 2) {
				int page;
				try {
					page = Integer.parseInt(etPageNum.getText().toString());
				} catch (NumberFormatException e) {
					// Too many digits for an int: past the last page, refused as such.
					page = Integer.MAX_VALUE;
				}
				// Accepts only 1 to totalPages: with 3 pages, "4", "0" and "-2" are all ignored.
				if (page <= totalPages && page > 0) {
					pageNum = page;
					refreshUI(getData());
					if (pageNum == 1) {
						ibLArrows.setEnabled(false);
						ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
					} else if(totalPages > 1){
						ibLArrows.setEnabled(true);
						ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
					}
					if (pageNum == totalPages) {
						ibRArrows.setEnabled(false);
						ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
					} else if (pageNum < totalPages && totalPages > 1) {
						ibRArrows.setEnabled(true);
						ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
					}
				}					
			}		
		}
	}

	@Override
	public void search(String searchString) {
		// A non-empty keyword enters search mode: pageNum 0 marks it and the page arrows are
		// hidden.
		if (searchString.length() != 0) {
			showLoading();
			pageNum = 0;
			llArrows.setVisibility(View.GONE);
			LocalMessageQueryTask task = new LocalMessageQueryTask(IMRecord_Search_TaskId,this);
			task.keyword = searchString;
			task.targetId = fromSequenceId;
			task.chatType = type;
			task.start();
		} else if (pageNum < 1) {
			pageNum = totalPages;
			tvPageNum.setText(pageNum + "/" + totalPages);
			llArrows.setVisibility(View.VISIBLE);
			ibRArrows.setEnabled(false);
			ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
			ibLArrows.setEnabled(true);
			ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
			if (totalNum < 1 || totalPages < 2) {
				ibLArrows.setEnabled(false);
				ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
			}
			mDataArrays.clear();
			mDataArrays.addAll(getData());
			// A new ChatMsgAdapter is needed because showSearchResultUI put a ChatSearchAdapter on
			// the list.
			mAdapter = new ChatMsgAdapter(this, mDataArrays, mySequenceId);
			mListView.setAdapter(mAdapter);
			mListView.setDivider(null);
			// Removes the search-result tap handler, which would otherwise index into the finished
			// results.
			mListView.setOnItemClickListener(null);
		}
	}

	public void showSearchResultUI(final List<IMChatMsgModel> results) {
		mDataArrays.clear();
		final ChatSearchAdapter searchAdapter = new ChatSearchAdapter(this, results, false);
		mListView.setDivider(getResources().getDrawable(R.drawable.img_line));
		mListView.setAdapter(searchAdapter);
		mListView.setSelection(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				llArrows.setVisibility(View.VISIBLE);
				// The tapped result's position in the whole conversation is looked up by its send
				// time.
				int index = ChatDataStore.findMessageIndex(fromSequenceId, results.get(position).sendtime, type);
				// Index 65 gives page 65 / 30 + 1 = 3 and, below, row 65 % 30 = 5 on that page.
				pageNum = index / itemNums + 1;
				int item = index;
				// With 30 or fewer messages there is one page, so the index is already the row.
				if (totalNum > itemNums) {
					item = index % itemNums;
				}
				tvPageNum.setText(pageNum + "/" + totalPages);
				// mDataArrays now points at a new list, and the adapter built next wraps it, so
				// later refreshUI calls still update what is shown.
				mDataArrays = getData();
				mAdapter = new ChatMsgAdapter(getActivity(), mDataArrays, mySequenceId);
				mListView.setAdapter(mAdapter);
				mListView.setDivider(null);
				mListView.setSelection(item);
				results.clear();
				// the search results are gone, so the message list no longer reacts to taps
				mListView.setOnItemClickListener(null);
				// Both arrows are enabled first; the checks below disable the one at an end.
				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				} 
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				}
			}
		});
	}

	/**
	 * Label first, then list contents swapped in place and the view scrolled to the last row.
	 */
	public void refreshUI(List<IMChatMsgModel> messages) {
		tvPageNum.setText(pageNum + "/" + totalPages);
		mDataArrays.clear();
		mDataArrays.addAll(messages);
		mAdapter.notifyDataSetChanged();
		mListView.setDivider(null);
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.release();
	}

	@Override
	public void refresh(int taskId, Object result) {
		hideLoading();
		if (taskId == IMRecord_Search_TaskId) {
			List<IMChatMsgModel> results = (List<IMChatMsgModel>) result;
			showSearchResultUI(results);
		}
	}
}
