/*
 * Shows recent conversations, one row per last message loaded from ChatDataStore and sorted, and
 * lets the user open them, mark them read or remove them. onActivityCreated sets up views,
 * listeners and the sender, while onResume and receiveMessageAction reload currentMsgList in place
 * and redraw the adapter built over it. Swipe buttons, the navigation-bar popup and
 * pull-to-refresh each change the local store, send a notice through FileTransferHelper or
 * MessageSender, then update the tab badge with the unread count. Row positions from every handler
 * index into the shared currentMsgList.
 */
package com.quaralia.mobileim.frgs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopupWindow;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.utils.MessageNotifier;
import com.quaralia.mobileim.adapter.ChatSearchAdapter;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.MessageSender;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.data.UserSession;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.sync.OfflineMessageTask;
import com.quaralia.mobileim.sync.ServerTimeSyncStarter;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMChatFragment extends MOABaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Built in initData after initEvent has registered the listeners; this works because the
	 * listeners read the field only when they fire.
	 */
	MessageSender sendMsg;
	/**
	 * Cleared and refilled, never reassigned, because this same list is handed to cfAdapter and
	 * row positions index into it.
	 */
	List<IMChatMsgModel> currentMsgList = new ArrayList<>();
	/**
	 * Current user's sequence id, compared with sender and receiver ids to find the other party of
	 * each conversation.
	 */
	String mySequenceId;
	ChatSearchAdapter cfAdapter;
	@InjectView(R.id.im_lv)
	SwipeMenuListView listView;
	@InjectView(R.id.ll_reconncet)
	LinearLayout llReconncet;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Built on the first tap of the right navigation button and reused on later taps.
	 */
	IconPopupWindow sideMenu;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.im_currentfriends_activity);
		initViews();
		initEvent();
		initData();
		ServerTimeSyncStarter.startSync();
	}

	private void initViews() {
		getNbBar().setNBTitle("");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		// Each row gets two 90 dp swipe buttons, and the order they are added fixes the index seen
		// in onMenuItemClick: 0 for the grey one, 1 for the red one.
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				menu.clear();
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				openItem.setWidth(NetDiskAction.dpToPx(90, getContext()));
				openItem.setTitle("");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(NetDiskAction.dpToPx(90, getContext()));
				deleteItem.setTitle("");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				String chattype = currentMsgList.get(position).chattype;
				String sender_userid = currentMsgList.get(position).sender_userid;
				String receiver_userid = currentMsgList.get(position).receiver_userid;
				String userid = "0".equals(chattype)
						&& mySequenceId.equals(sender_userid) ? receiver_userid
						: ("0".equals(chattype) ? sender_userid
								: receiver_userid);
				// The receipt goes out before the switch, so both swipe buttons send it.
				FileTransferHelper.sendReceipt(currentMsgList.get(position),
						mySequenceId, sendMsg);
				switch (index) {
				case 0:
					ChatDataStore.markRead(chattype, userid);
					break;
				case 1:
					// The row leaves the list only when the store returns exactly 1; any other
					// result leaves it shown, which keeps the list matching the store.
					if (1 == ChatDataStore.removeConversation(userid, chattype)) {
						currentMsgList.remove(position);
					}
					break;
				}
				// Runs for both indexes. The badge then gets the store's new unread count as a
				// string, and the notification for this peer is updated.
				cfAdapter.notifyDataSetChanged();
				FrmMainTabbarFragment.mainTabbarFragment.changeTips(MOABaseInfo
						.needWXX(), ChatDataStore.getUnreadCount() + "");
				MessageNotifier.updateNotification(userid, chattype,
						getContext());
			}
		});
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OfflineMessageTask task = new OfflineMessageTask();
				task.userId = UserSession.getSequenceId();
				task.messageBuilder = sendMsg;
				task.pageSize = 0;
				task.refreshHandler = new SearchCallbacks.SearchListener() {
					@Override
					public void refresh(Object o) {
						// The spinner stops before the result is checked, so it ends on success
						// and failure alike. The result is cast to Boolean, so the task must
						// deliver one.
						mSwipeLayout.setRefreshing(false);
						if ((Boolean) o) {
							// Null matches neither "01" nor "02", so the reconnect banner keeps
							// its state and only the rows are reloaded.
							receiveMessageAction(null);
							FrmMainTabbarFragment.mainTabbarFragment
									.changeTips(MOABaseInfo.needWXX(),
											ChatDataStore.getUnreadCount()
													+ "");
						} else {
							StatusDialogHelper.showMessage(getActivity(), "");
						}
					}
				};
				task.start();
			}
		});
		listView.setSwipeRefreshLayout(mSwipeLayout);
	}

	private void initData() {
		sendMsg = new MessageSender(getContext());
		mySequenceId = UserSession.getSequenceId();
	}

	/**
	 * 从DAO获取会话
	 */
	private List<IMChatMsgModel> getData() {
		List<IMChatMsgModel> list = ChatDataStore.loadLastMessages();
		// Row order comes from IMChatMsgModel's natural ordering.
		Collections.sort(list);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		IMChatMsgModel message = currentMsgList.get(position);
		// A report with type code "2" is sent for the tapped message before the chat opens.
		sendMsg.sendReportMessage(message, mySequenceId, "2");
		String fromSequenceId;
		String fromName;
		String chattype = message.chattype;
		// For chattype "0" with me as receiver, the peer is the sender. Every other case uses the
		// receiver id, including a non-"0" chattype row.
		if ("0".equals(chattype) && mySequenceId.equals(message.receiver_userid)) {
			fromSequenceId = message.sender_userid;
		} else {
			fromSequenceId = message.receiver_userid;
		}
		fromName = ChatDataStore.getDisplayName(fromSequenceId, chattype);
		// The chat screen receives the peer id, its display name from the store and the chattype
		// under these extra keys.
		Intent intent = new Intent(getContext(), IMChattingActivity.class);
		intent.putExtra("fromSequenceId", fromSequenceId);
		intent.putExtra("fromName", fromName);
		intent.putExtra("type", chattype);
		startActivity(intent);
	}

	@Override
	public void onNBRight() {
		if (sideMenu == null) {
			final int[] imageIds = { R.drawable.img_im_clearrecent,
					R.drawable.img_im_read, R.drawable.img_im_clearsql };
			final String[] names = { "", "", "" };
			sideMenu = new IconPopupWindow(getActivity(),
					getNbBar().nbRight, names, imageIds, new IconClickListener() {
						@Override
						public void iconClick(int index) {
							switch (index) {
							case 0://清除最近聊天
								StatusDialogHelper.showConfirmDialog(getContext(), "",
										"清空消息列表后聊天记录依然保存,确定清空？", true,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												// 发送删除会话请求
												FileTransferHelper
														.sendClearMessages(
																currentMsgList,
																mySequenceId,
																sendMsg);
												// 清空聊天表
												ChatDataStore
														.removeConversation(
																null, null);
												// An empty string is passed as the badge count once
												// everything has been cleared.
												FrmMainTabbarFragment.mainTabbarFragment
														.changeTips(MOABaseInfo
																.needWXX(), "");
												// The rows disappear at once instead of waiting for
												// the next onResume reload.
												currentMsgList.clear();
												cfAdapter.notifyDataSetChanged();
											}
										}, null);
								break;
							case 1://标为已读
								// No confirmation is asked here. Clear messages go out for every
								// listed conversation, unread counts are zeroed in the store, the
								// rows redraw, and the badge and notifications are cleared.
								FileTransferHelper.sendClearMessages(
										currentMsgList, mySequenceId, sendMsg);
								// 清空未读数量
								ChatDataStore.markAllRead();
								cfAdapter.notifyDataSetChanged();
								FrmMainTabbarFragment.mainTabbarFragment
										.changeTips(MOABaseInfo.needWXX(), "");
								MessageNotifier.clearNotifications(getContext());
								break;
							case 2://清空聊天记录
								StatusDialogHelper.showConfirmDialog(getContext(), "清空聊天记录",
										"聊天记录清空后无法恢复,确定清空所有聊天记录？",
										true, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 发送删除会话请求
												FileTransferHelper
														.sendClearMessages(
																currentMsgList,
																mySequenceId,
																sendMsg);
												// 清空聊天表
												ChatDataStore.clearAllChats();
												FrmMainTabbarFragment.mainTabbarFragment
														.changeTips(MOABaseInfo
																.needWXX(), "");
												currentMsgList.clear();
												cfAdapter.notifyDataSetChanged();
											}
										}, null);
								break;
							}
						}
					});
		}
		sideMenu.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		currentMsgList.clear();
		currentMsgList.addAll(getData());
		// A new adapter is built when none exists or when the fragment now sits in a different
		// activity from the one the adapter was made with. Otherwise the existing adapter just
		// redraws the reloaded list.
		if (cfAdapter == null||getActivity()!=cfAdapter.getAttachedActivity()) {
			cfAdapter = new ChatSearchAdapter(getActivity(),
					currentMsgList, true);
			listView.setAdapter(cfAdapter);
		} else {
			cfAdapter.notifyDataSetChanged();
		}
	}

	public void receiveMessageAction(String mqttState) {
		// Does nothing until onResume has created the adapter; the first onResume reload picks up
		// anything that arrived earlier.
		if (currentMsgList != null && cfAdapter != null) {
			// 参数为mqtt状态:01断开显示重连提示,02连上隐藏
			if ("01".equals(mqttState)) {
				llReconncet.setVisibility(View.VISIBLE);
			} else if ("02".equals(mqttState)) {
				llReconncet.setVisibility(View.GONE);
			}
			// The list is refilled from the store rather than patched, so rows and their order
			// match the store after each message.
			currentMsgList.clear();
			currentMsgList.addAll(getData());
			cfAdapter.notifyDataSetChanged();
		}
	}
}
