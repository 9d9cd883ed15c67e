/*
 * Runs a chat screen for one-to-one, group or discussion chats. It loads messages from the local
 * store a page at a time, sends text, photos, files and voice recordings, and updates rows as
 * broadcasts report send state, progress and file state. onCreate runs initViews, initEvent and
 * initData in that order, and initData loads the first page through getLocalChatData. Every send
 * builds a model, shows and saves it through updateUI, then hands it to MessageSender or
 * FileTransferHelper. mDataArrays backs the adapter, and its indexes become on-screen rows by
 * subtracting the list's first visible position. The handler carries adapter requests, deferred
 * panel toggles and recorder level ticks.
 */
package com.quaralia.mobileim.actys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OutputFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopupWindow;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.frame.core.task.SearchCallbacks.SearchListener;
import com.quaralia.frame.core.utils.ChatState;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.ActionReceiver;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.MessageMarkers.Tags;
import com.quaralia.mobileim.action.MessageSender;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.adapter.ChatMsgAdapter;
import com.quaralia.mobileim.commonview.IMEmoteInputView;
import com.quaralia.mobileim.commonview.IMEmoticonsEditText;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.db.IMUtils;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.sync.MessageSendTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.briralin.FileChooseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selectphotos.cache.PhotoCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives task results through refresh and broadcasts through receiveMessageAction; the
 * screen's own click, long-click and touch listeners all point back to this instance.
 */
public class IMChattingActivity extends MOABaseActivity implements
		OnClickListener, OnLongClickListener, OnTouchListener,
		RefreshListener, ActionReceiver {
	private View tvSpeak;
	private LinearLayout llMore, llEmoji, llMoreBtns;
	private Button btnMore;
	Button btnSetVoiceMode,btnSend;
	private ImageView ivEmoji,btnTakephoto,btnImage,btnFile,btnAttachs;
	SwipeRefreshLayout mSwipeLayout;
	private RelativeLayout recording_container;
	ImageView ivMic;
	TextView recording_warn;
	/**
	 * Registered in initEvent and unregistered in onDestroy, so broadcasts reach
	 * receiveMessageAction only while the screen exists.
	 */
	private UIDataReceiver dataReceiver = new UIDataReceiver();
	
	/**
	 * Y position where the finger was when recording began. It is NaN until the first touch event
	 * of a recording fills it.
	 */
	private float pointY;
	private IconPopupWindow popupWindow;
	IMEmoticonsEditText etContent;
	private PhotoSelector photoSelector;
	MessageSender sendMsg;
	ListView mListView;
	ChatMsgAdapter mAdapter;
	
	/**
	 * type is "0" for a one-to-one chat, "1" for a group and anything else for a discussion group,
	 * as refreshTitle and the popup menu read it.
	 */
	String mySequenceId,fromSequenceId,type = "",fromName;
	/**
	 * Messages shown in the list, oldest first. Older pages are inserted at index 0 and new
	 * messages are appended at the end.
	 */
	List<IMChatMsgModel> mDataArrays;
	private String folderPath;
	MediaRecorder mRecorder = null;
	private boolean isStartRecord = false;
	/**
	 * Seconds of the last voice recording. sendFile reads it to choose voice or file tags and then
	 * resets it to 0.
	 */
	private int duration = 0;
	/**
	 * Milliseconds between microphone level updates while recording is under 50 seconds.
	 */
	int updateRecordDelay = 100;
	/**
	 * Zero whenever no recording is running; stopRecord resets it.
	 */
	long startRecordTime;
	private String voiceFileName;
	private int pageSize = 20;
	/**
	 * Every message kind is handled on the UI thread. The adapter receives this handler, and the
	 * recorder's level updates are scheduled onto it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 从列表中移除消息
				IMChatMsgModel removedMsg = (IMChatMsgModel) msg.obj;
				// Removes the message by equality and redraws; a message not in the list leaves it
				// unchanged.
				mDataArrays.remove(removedMsg);
				mAdapter.notifyDataChanged();
				break;
			case 2:
				// 重发信息
				IMChatMsgModel resendMsg = (IMChatMsgModel) msg.obj;
				// Resend: image messages still mid-transfer (issend "2") go back through the file
				// transfer. Images never sent (issend "0") go through sendChatMessage as kind 1.
				// Plain text is resent as kind 0, and msgtype "1" files and voice go through the
				// file transfer.
				int position = mDataArrays.indexOf(resendMsg);
				if (resendMsg.msgtype.equals("0")) {
					if (resendMsg.content.startsWith(Tags.IMAGE_START)
							&& resendMsg.content.endsWith(Tags.IMAGE_END)) {
						// 重发图片
						if ("2".equals(resendMsg.issend)) {
							//没有发送完，调用上传下载方法
							FileTransferHelper.sendFileMessage(resendMsg, mySequenceId, getContext(), type);
						} else if ("0".equals(resendMsg.issend)) {
							//根本没发送
							sendMsg.sendChatMessage(resendMsg, 1);
						}
					} else {
						sendMsg.sendChatMessage(resendMsg, 0);
					}
				} else if (resendMsg.msgtype.equals("1")) {
					// 重发文件/语音消息
					FileTransferHelper.sendFileMessage(resendMsg, mySequenceId, getContext(), type);
				}
				// Clears the send state in the model and then on the visible row, which getChildAt
				// finds by subtracting the first visible position.
				mDataArrays.get(position).issend = "";
				View row = mListView.getChildAt(position
						- mListView.getFirstVisiblePosition());
				mAdapter.updateSendState(row,"");
				mAdapter.notifyDataChanged();
				break;
			// Recorder tick. Under 50 seconds it animates the mic with the level in arg1. From 50
			// seconds on it becomes a once-a-second countdown from 10.
			case 4:
				if (startRecordTime != 0) {
					int sec = (int) ((System.currentTimeMillis() - startRecordTime) / 1000);
					if (sec >= 50) {
						// The tag holds the countdown. It is null on the first tick past 50 s, so
						// that tick shows 10; later ticks show 9, 8 and so on. When the count
						// reaches 0, stopRecord sends the clip, so a recording lasts about 60
						// seconds at most.
						if (recording_warn.getTag() == null) {
							ivMic.setVisibility(View.INVISIBLE);
							recording_warn.setVisibility(View.VISIBLE);
							recording_warn.setTag(10);
							recording_warn.setText("10");
						} else {
							int s = (Integer) recording_warn.getTag();
							recording_warn.setText("" + --s);
							recording_warn.setTag(s);
							//最后1秒时，停止录音并发送文件
							if (s < 1) {
								stopRecord();
								break;
							}
						}
						FileTransferHelper.scheduleLevelUpdate(mRecorder, handler, 1000);
						break;
					}
					int vol = msg.arg1;
					// Pads the level to two digits to pick a frame, for example 7 gives
					// img_im_record_animate_07 and 12 gives _12.
					String volStr = (vol < 10 ? ("0" + vol) : ("" + vol));
					ivMic.setImageResource(ThemeResources.getDrawableId("img_im_record_animate_" + volStr));
					FileTransferHelper.scheduleLevelUpdate(mRecorder, handler, updateRecordDelay);
				}
				break;
			case 5:
				showBottomLL(true);
				break;
			case 6:
				showBottomLL(false);
				break;
			case 7:
				//发送文本消息
				IMChatMsgModel tmsg = (IMChatMsgModel) msg.obj;
				// A message for the open chat is shown and saved by updateUI; one for another chat
				// is only saved, then sent in either case.
				if (tmsg.receiver_userid.equals(fromSequenceId)) {
					updateUI(tmsg);
				} else {
					ChatDataStore.saveMessage(tmsg, mySequenceId);
				}
				sendMsg.sendChatMessage(tmsg, 0);
				break;
			case 8:
				//发送图片消息
				IMChatMsgModel pmsg = (IMChatMsgModel) msg.obj;
				if (pmsg.receiver_userid.equals(fromSequenceId)) {
					updateUI(pmsg);
				} else {
					ChatDataStore.saveMessage(pmsg, mySequenceId);
				}
				sendMsg.sendChatMessage(pmsg, 1);
				break;
			case 9:
				//发送语音/文件消息
				IMChatMsgModel fmsg = (IMChatMsgModel) msg.obj;
				if (fmsg.receiver_userid.equals(fromSequenceId)) {
					updateUI(fmsg);
				} else {
					ChatDataStore.saveMessage(fmsg, mySequenceId);
				}
				FileTransferHelper.sendFileMessage(fmsg, mySequenceId, getContext(), type);
				break;
			}
		}
	};

	/**
	 * Request code shared by the file chooser and the attachment manager, so both results arrive
	 * as a "path" extra in onActivityResult.
	 */
	private final int ChooseFile_RC = 1003;
	/**
	 * Task id under which the peer's login status arrives in refresh.
	 */
	private int GetUserLoginStatus_TaskId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_chatting_activity);
		initViews();
		initEvent();
		initData(getIntent());
	}


	private void initViews() {
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mListView = (ListView) findViewById(R.id.lv);
		tvSpeak = findViewById(R.id.btn_press_to_speak);
		btnTakephoto = (ImageView) findViewById(R.id.btn_takephoto);
		btnImage = (ImageView) findViewById(R.id.btn_image);
		btnFile = (ImageView) findViewById(R.id.btn_file);
		btnAttachs = (ImageView) findViewById(R.id.btn_attach);
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		ivMic = (ImageView) findViewById(R.id.mic_image);
		recording_warn = (TextView) findViewById(R.id.recording_warn);
		btnSend = (Button) findViewById(R.id.btn_send);
		etContent = (IMEmoticonsEditText) findViewById(R.id.imet_sendmessage);
		etContent.setRelativeLayout((LinearLayout)findViewById(R.id.rl_bottom));
		IMEmoteInputView vPager = (IMEmoteInputView) findViewById(R.id.vPager);
		vPager.setEditText(etContent);
		btnSetVoiceMode = (Button) findViewById(R.id.btn_set_mode_voice);
		btnSetVoiceMode.setTag(0);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setTag(0);
		ivEmoji = (ImageView) findViewById(R.id.iv_emoticons);
		ivEmoji.setTag(0);
		llMore = (LinearLayout) findViewById(R.id.more);
		llEmoji = (LinearLayout) findViewById(R.id.ll_face_container);
		llMoreBtns = (LinearLayout) findViewById(R.id.ll_btn_container);
	}

	/**
	 * Wires listeners, the text watcher, pull-to-refresh and the broadcast receiver. It runs once
	 * per activity, unlike initData, which also reruns on onNewIntent.
	 */
	private void initEvent() {
		btnSend.setOnClickListener(this);
		btnSetVoiceMode.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		ivEmoji.setOnClickListener(this);
		btnTakephoto.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		btnAttachs.setOnClickListener(this);
		tvSpeak.setOnLongClickListener(this);
		tvSpeak.setOnTouchListener(this);
		mListView.setOnTouchListener(this);
		etContent.setOnTouchListener(this);
		etContent.requestFocus();

		// Swaps the send button with the voice button depending on whether the box has text, and
		// keeps the cursor after the inserted text.
		etContent.addTextChangedListener(new TextWatcher() {
			int index = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					btnSend.setVisibility(View.VISIBLE);
					btnSetVoiceMode.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btnSetVoiceMode.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Cursor target after the edit: inserting 3 characters at offset 5 gives 5 + 3 =
				// 8, which afterTextChanged applies.
				index = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				etContent.setSelection(index);
			}
		});
		// Pull-to-refresh loads the page older than the first shown message. An empty list has no
		// anchor, so the spinner just stops.
		mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mDataArrays.isEmpty()) {
					mSwipeLayout.setRefreshing(false);
					return;
				}
				getLocalChatData(false, mDataArrays.get(0));
			}
		});
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		FileTransferHelper.registerReceiver(dataReceiver,getContext());
	}

	/**
	 * Reads the chat identity from the intent, records which chat is open, and starts over with a
	 * new list and adapter, so it also resets the screen when onNewIntent switches chats.
	 */
	private void initData(Intent intent) {
		folderPath = FileTransferHelper.getFolderPath();
		photoSelector = new PhotoSelector();
		photoSelector.setFolderPath(folderPath);
		sendMsg = new MessageSender(this);

		type = intent.getStringExtra("type");
		fromSequenceId = intent.getStringExtra("fromSequenceId");
		fromName = intent.getStringExtra("fromName");
		// Each call to initData replaces the list with an empty one before reloading, so no
		// messages from a previous chat remain.
		mySequenceId = ConfigStore.getString("MOAConfigKeys_SequenceId");
		if(fromSequenceId.equals(mySequenceId)){
			this.finish();
		}
		
		if("0".equals(type)){
			//单聊
			ConfigStore.putString("IMConfigKeys_IsChatTo", fromSequenceId);
			// Only one-to-one chats ask for the peer's status, which arrives in refresh and is
			// added to the title.
			FileTransferHelper.requestUserStatus(GetUserLoginStatus_TaskId, fromSequenceId, this);
		}else{
			ConfigStore.putString("IMConfigKeys_IsChatTo", fromSequenceId+"_"+type);
		}
		//设置聊天界面title
		refreshTitle("");
		mDataArrays = new ArrayList<>();
		mAdapter = new ChatMsgAdapter(this, mDataArrays,mySequenceId, handler,getNbBar().root);
		mListView.setAdapter(mAdapter);
		showLoading();
		getLocalChatData(true, null);
	}
	
	/**
	 * 获取本地聊天记录
	 * @param isRefresh
	 * @param oldestMsg
	 */
	@SuppressWarnings("unchecked")
	final void getLocalChatData(final boolean isRefresh,IMChatMsgModel oldestMsg) {
		//获取本地聊天记录
		MessageSendTask task = new MessageSendTask();
		// A null oldestMessage asks for the newest page; a message asks for the page before it.
		task.oldestMessage = oldestMsg;
		task.chatType = type;
		task.chatId = fromSequenceId;
		task.pageSize = pageSize;
		// The callback resets the loading indicators, then either appends the first page and
		// scrolls to the end, or prepends an older page.
		task.refreshHandler = new SearchListener() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				mSwipeLayout.setRefreshing(false);
				if(isRefresh){
					mDataArrays.addAll((List<IMChatMsgModel>) obj);
					mAdapter.notifyDataChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else{
					List<IMChatMsgModel> datas = (List<IMChatMsgModel>) obj;
					if(datas.size()>0){
						// Transcript mode is turned off while prepending so the list doesn't jump
						// to the bottom. The selection is then set to the first previously shown
						// message: with 20 shown and 20 older loaded, count 40 minus 20 gives row
						// 20.
						mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						int dcount = mDataArrays.size();
						mDataArrays.addAll(0, datas);
						mAdapter.notifyDataChanged();
						mListView.setSelection(mListView.getCount() - dcount);
						mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
			}
		};
		task.start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The menu's items depend on the chat type, so the new chat builds its own.
		popupWindow = null;
		initData(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			sendText();
		} else if (v == btnSetVoiceMode) {
			// Tag 0 means the text keyboard is active and 1 means voice mode. Entering voice mode
			// closes the extra panel and resets both panel toggles.
			if((int)v.getTag() == 0){
				//普通键盘切换为语音模式
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				v.setTag(1);
				//隐藏键盘或表情面板
				FileTransferHelper.hideKeyboard(getContext(), etContent);
				tvSpeak.setVisibility(View.VISIBLE);
				etContent.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				ivEmoji.setTag(0);
				ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
				btnMore.setTag(0);
				btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			}else{
				//语音键盘切换为普通模式
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
				tvSpeak.setVisibility(View.GONE);
				etContent.setVisibility(View.VISIBLE);
			}
		}else if (v == ivEmoji) {
			// The emoji and more buttons share the llMore panel and use tag 1 for open. Opening
			// runs showBottomLL through the handler 100 ms after the keyboard-hide call.
			if((int)v.getTag() == 1){
				//隐藏表情面板
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_emoj_select_btn);
				llMore.setVisibility(View.GONE);
			}else{
				//显示表情面板
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				FileTransferHelper.hideKeyboard(getContext(), etContent);
				handler.sendEmptyMessageDelayed(5, 100);
			}
		}else if (v == btnMore) {
			if((int)v.getTag() == 1){
				//隐藏更多功能
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_type_select_btn);
				llMore.setVisibility(View.GONE);
			}else{
				//显示更多功能
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				FileTransferHelper.hideKeyboard(getContext(), etContent);
				handler.sendEmptyMessageDelayed(6, 100);
			}
		}else if (v == btnTakephoto) {
			// 4098 and 4097 are the camera and gallery request codes that onActivityResult
			// matches.
			photoSelector.takePhoto(getActivity(), 4098);
		}else if (v == btnImage) {
			photoSelector.pickPhoto(getActivity(), 4097);
		}else if (v == btnFile) {
			FileChooseActivity.start(getActivity(),ChooseFile_RC,ThemeManager.getCurrentTheme().fileRootPath,ThemeManager.getCurrentTheme().fileTitle);
		}else if (v == btnAttachs) {
			// 显示本地附件
			Intent intent = new Intent(this, MOADownloadAttachManagerActivity.class);
			intent.putExtra("from", IMChattingActivity.class.getName());
			startActivityForResult(intent, ChooseFile_RC);
		}
	}
	
	/**
	 * 显示隐藏底部功能面板
	 * @param showFace
	 */
	final void showBottomLL(boolean showFace){
		// Shows one of the two bottom panels and resets the other panel's toggle and voice mode,
		// so only one input surface is active at a time.
		if(showFace){
			//显示表情
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			llMoreBtns.setVisibility(View.GONE);
			llEmoji.setVisibility(View.VISIBLE);
		}else{
			//显示更多功能
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			llMoreBtns.setVisibility(View.VISIBLE);
			llEmoji.setVisibility(View.GONE);
		}
		btnSetVoiceMode.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
		btnSetVoiceMode.setTag(0);
		tvSpeak.setVisibility(View.GONE);
		etContent.setVisibility(View.VISIBLE);
		llMore.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		FileTransferHelper.hideKeyboard(getContext(), etContent);
		// The popup is built once per chat and reused on later taps.
		if(popupWindow == null){
			String[] moreString;
			int[] moreImage;
			// Menu positions differ by chat type. One-to-one has 0 for records and 1 for delete.
			// Groups have 0 for members, 1 for records and 2 for delete, and iconClick follows the
			// same mapping.
			if("0".equals(type)){
				moreString = new String[]{"查看记录","删除记录"};
				moreImage = new int[]{R.drawable.img_im_recordsearch,R.drawable.img_im_clearsql};
			}else{
				moreString = new String[3];
				moreString[0] = ("1".equals(type)?"群":"讨论组")+"成员";
				moreString[1] ="查看记录";
				moreString[2] ="删除记录";
				moreImage = new int[]{R.drawable.img_im_person,R.drawable.img_im_recordsearch,R.drawable.img_im_clearsql};
			}
			popupWindow = new IconPopupWindow(getActivity(), getNbBar().nbRight, moreString, moreImage, new IconClickListener() {
				
				@Override
				public void iconClick(int position) {
					if(position==2||("0".equals(type)&&position==1)){
						//删除本地聊天记录
						ChatDataStore.clearChatRecords(fromSequenceId, type);
						mDataArrays.clear();
						mAdapter.notifyDataChanged();
					}else if(position==0&&!"0".equals(type)){
						//查看群组成员，群组和讨论组使用同一界面
						Intent intent = new Intent(getContext(),IMGroupsMemberActivity.class);
						intent.putExtra("groupId", fromSequenceId);
						intent.putExtra("type", type);
						startActivity(intent);
					}else if((position==0&&"0".equals(type))||(position==1&&!"0".equals(type))){
						//查看历史记录
						Intent intent = new Intent(getContext(),IMChatRecordActivity.class);
						intent.putExtra("fromSequenceId", fromSequenceId);
						intent.putExtra("fromName", fromName);
						intent.putExtra("type", type);
						startActivity(intent);
					}
				}
			});
		}
		popupWindow.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4097:
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick is resolved to a file path and checked for existence before
				// sending; a camera result uses the path the selector saved the shot to.
				String path = photoSelector.getPhotoPath(getActivity(),data);
				File sFile = new File(path);
				if(sFile.exists()){
					sendPhoto(path);
				}else{
					StatusDialogHelper.show(getContext(), "您选择的图片不存在");
				}
			}
			break;
		case 4098:
			if (resultCode == Activity.RESULT_OK){
				sendPhoto(photoSelector.getTakenPhotoPath());
			}
			break;
		case ChooseFile_RC:
			if (resultCode == Activity.RESULT_OK) {
				// Both the file chooser and the attachment manager return the chosen file as the
				// "path" extra.
				String path = data.getStringExtra("path");
				File file = new File(path);
				if(file.exists()){
					sendFile(file);
				}else{
					StatusDialogHelper.show(getContext(), "您选择的文件不存在");
				}
			}
			break;
		}
	}

	/**
	 * 发送文本
	 */
	private void sendText() {
		// Trimmed text must be non-empty; whitespace-only input shows a warning instead of
		// sending.
		String contString = etContent.getText().toString().trim();
		if (contString.length() > 0) {
			IMChatMsgModel model = FileTransferHelper.createChatMessage(mySequenceId, fromSequenceId, type);
			// The text passes through wrapContent once for each of the image, file and voice start
			// tags before it becomes the content.
			String content = FileTransferHelper.wrapContent(contString, Tags.IMAGE_START);
			content = FileTransferHelper.wrapContent(content, Tags.FILE_START);
			content = FileTransferHelper.wrapContent(content, Tags.VOICE_START);
			model.content = content;
			model.msgtype = "0";
			// The box is cleared before sending; the text watcher then brings the voice button
			// back.
			etContent.setText("");
			updateUI(model);
			sendMsg.sendChatMessage(model, 0);
		} else {
			StatusDialogHelper.show(this, "不能发送空白消息");
		}
	}

	/**
	 * 发送图片
	 * @param path
	 */
	private void sendPhoto(String path) {
		IMChatMsgModel model = FileTransferHelper.createChatMessage(mySequenceId, fromSequenceId, type);
		model.msgtype = "0";
		// Image messages keep msgtype "0" and are told apart from text by the image tags around
		// the local path, which the resend handler checks.
		model.content = Tags.IMAGE_START+path+Tags.IMAGE_END;
		updateUI(model);
		sendMsg.sendChatMessage(model, 1);
	}
	
	/**
	 * 发送文件或语音
	 * @param file
	 */
	private void sendFile(File file) {
		String path = file.getAbsolutePath();
		IMChatMsgModel model = FileTransferHelper.createChatMessage(mySequenceId, fromSequenceId, type);
		model.msgtype = "1";
		// A duration of at least one second marks a voice clip, for example 3 gives voice tags,
		// while 0 gives file tags. It is reset at once so a later file pick isn't labeled as
		// voice.
		model.duration = duration<1?"":(""+duration);
		duration = 0;
		model.filesize = ""+file.length();
		if(TextUtils.isEmpty(model.duration)){
			model.content = Tags.FILE_START+path+Tags.FILE_END;
		}else{
			model.content = Tags.VOICE_START+path+Tags.VOICE_END;
		}
		// With no MQTT connection the upload is skipped and issend "0" is stored, which the resend
		// handler treats as unsent.
		if(!FrmMqttService.isConnected()){
			model.issend = "0";
		}else{
			//上传下载文件
			FileTransferHelper.sendFileMessage(model, mySequenceId, getContext(), type);
		}
		updateUI(model);
	}
	
	/**
	 * Saves first, then appends and scrolls to the newest row. Each outgoing message in this
	 * screen passes through here.
	 */
	final void updateUI(IMChatMsgModel model) {
		ChatDataStore.saveMessage(model,mySequenceId);
		mDataArrays.add(model);
		mAdapter.notifyDataChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		if (v == tvSpeak) {
			// Only an active recording consumes touches, and only for events that neither end nor
			// cancel it.
			if(isStartRecord){
				// The press came before the recording started (and before this listener was
				// re-attached), so the first event of the recording marks where the finger was.
				if(event.getAction() == MotionEvent.ACTION_DOWN || Float.isNaN(pointY)){
					pointY = event.getY();
				}
				// Lifting the finger stops and sends the recording. Sliding up more than 20 px
				// above that point cancels it.
				if(event.getAction() == MotionEvent.ACTION_UP){
					stopRecord();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE&&pointY-event.getY()>20){
					//取消录音，不发送文件
					mRecorder.stop();
					isStartRecord = false;
					stopRecord();
				}else{
					consumed = true;
				}
			}
		}else if(v == mListView){
			//收起键盘
			FileTransferHelper.hideKeyboard(getContext(), etContent);
			llMore.setVisibility(View.GONE);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
		}else if (v == etContent) {
			//编辑框获得焦点
			llMore.setVisibility(View.GONE);
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
		}
		return consumed;
	}
	
	/**
	 * Called for broadcasts of the open chat. It appends only messages newer than what is shown,
	 * then reports the last one with state "2".
	 */
	private void refreshChatList() {
		List<IMChatMsgModel> datas ;
		// With nothing shown, the first pageSize messages are loaded. Otherwise the load is keyed
		// on the newest shown message's sendtime, ties broken by row id.
		if(mDataArrays.isEmpty()){
			datas = ChatDataStore.loadMessages(fromSequenceId, type, pageSize);
		}else{
			String time = mDataArrays.get(mDataArrays.size()-1).sendtime;
			datas = ChatDataStore.loadMessagesAfter(fromSequenceId, type, time, mDataArrays.get(mDataArrays.size()-1).rowid);
		}
		if(datas!=null&&!datas.isEmpty()){
			mDataArrays.addAll(datas);
			mAdapter.notifyDataChanged();
			if(mListView.getCount() > 0){
				mListView.setSelection(mListView.getCount()-1);
			}
			int lastIndex = mDataArrays.size()-1;
			sendMsg.sendReportMessage(mDataArrays.get(lastIndex), mySequenceId, "2");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this chat as the one on screen, in the same format initData uses. onStop clears
		// the mark.
		if("0".equals(type)){
			ConfigStore.putString("IMConfigKeys_IsChatTo", fromSequenceId);
		}else{
			ConfigStore.putString("IMConfigKeys_IsChatTo", fromSequenceId+"_"+type);
		}
		ChatState.setActive(fromSequenceId,type,getContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ConfigStore.putString("IMConfigKeys_IsChatTo", "");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.release();
		FileTransferHelper.unregisterReceiver(dataReceiver,getContext());
		PhotoCache.clear();
		// isStartRecord is cleared first so stopRecord deletes the clip instead of sending it.
		if (isStartRecord) {
			// A recording still running is cancelled, which releases the microphone.
			isStartRecord = false;
			stopRecord();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press starts recording. It returns false so normal touch handling continues, and
		// re-attaches the touch listener that stopRecord removes.
		if(v == tvSpeak){
			isStartRecord = true;
			// NaN makes the next touch event record the finger's position.
			pointY = Float.NaN;
			startRecordTime = System.currentTimeMillis();
			tvSpeak.setBackgroundResource(R.drawable.im_chat_press_speak_btn);
			// The clip's file name is kept so stopRecord can send or delete the same file.
			voiceFileName = IMUtils.newUniqueName() + ".amr";
			startRecord(folderPath + voiceFileName);
			tvSpeak.setOnTouchListener(this);
		}
		return false;
	}

	private void startRecord(String path) {
		// A leftover recorder is reset and released before a new one is built, so the microphone
		// is not held twice.
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		// Source and format are set before the encoder and output file, as MediaRecorder requires.
		// The settings give narrowband AMR at 8000 Hz, mono.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(OutputFormat.AMR_NB);
		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setAudioChannels(1);
		mRecorder.setOutputFile(path);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// An unprepared recorder cannot start: the recording is cancelled.
			isStartRecord = false;
			stopRecord();
			return;
		}
		mRecorder.start();
		// Starts the level ticks handled as message 4, then shows the recording overlay.
		FileTransferHelper.scheduleLevelUpdate(mRecorder, handler, updateRecordDelay);
		recording_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends a recording in every case: it hides the overlay and countdown, then either sends the
	 * clip or deletes it, and always releases the recorder and detaches the touch listener.
	 */
	final void stopRecord() {
		recording_container.setVisibility(View.GONE);
		recording_warn.setVisibility(View.GONE);
		recording_warn.setTag(null);
		ivMic.setVisibility(View.VISIBLE);
		tvSpeak.setBackgroundResource(R.drawable.im_chat_normal_speak_btn);
		tvSpeak.setPressed(false);
		long endTime = System.currentTimeMillis();
		if (isStartRecord) {
			int elapsed = (int) (endTime - startRecordTime);
			// Clips under 1000 ms, or with no start time or recorder, are discarded with a
			// warning. Otherwise 3700 ms gives duration 3, and sendFile sends the clip as voice.
			if(elapsed<1000||startRecordTime==0||mRecorder==null){
				StatusDialogHelper.show(getActivity(), "录音时间过短");
				FileUtil.delete(new File(folderPath + voiceFileName));
			}else{
				// 停止录音
				mRecorder.stop();
				duration = elapsed/1000;
				sendFile(new File(folderPath + voiceFileName));
			}
		}else{
			FileUtil.delete(new File(folderPath + voiceFileName));
		}
		startRecordTime = 0;
		isStartRecord = false;
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		tvSpeak.setOnTouchListener(null);
	}
	
	/**
	 * Only one-to-one titles get a status suffix: 1, 2 and 3 are online states, and anything else,
	 * including the empty string from initData, shows offline in grey.
	 */
	private void refreshTitle(String status){
		String title = fromName;
		if("0".equals(type)){
			getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.white));
			if("1".equals(status)){
				title += "(电脑在线)";
			}else if("2".equals(status)){
				title += "(手机在线)";
			}else if("3".equals(status)){
				title += "(OA在线)";
			}else{
				title += "(离线)";
				getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.title_grey));
			}
		}
		getNbBar().nbTitle.setText(title);
	}

	@Override
	public void refresh(int taskId, Object result) {
		// Only the login status task is handled, and a null result leaves the title unchanged.
		if(GetUserLoginStatus_TaskId == taskId && result != null){
			refreshTitle((String)result);
		}
	}

	@Override
	public void receiveMessageAction(Context context, Intent intent) {
		String notifiReflag = intent.getStringExtra("NOTIFI_REFLAG");
		// A "03" or "04" notice for this same chat id and type closes the screen.
		if(("03".equals(notifiReflag) || "04".equals(notifiReflag)) && fromSequenceId.equals(intent.getStringExtra("groupid")) && type.equals(intent.getStringExtra("type"))){
			//如果是当前联系人(群组、讨论组)退出、解散群，关闭页面
			this.finish();
		}else{
			String issend = intent.getStringExtra("sendState");
			if (issend != null) {
				//更新发送状态
				String msgId = intent.getStringExtra("msgId");
				int index = -1;
				int first = mListView.getFirstVisiblePosition();
				// Send state is stored in the matching model even when its row is off screen.
				// getChildAt returns null then, and only visible rows are redrawn.
				for(int i= 0;i<mDataArrays.size();i++){
					IMChatMsgModel model = mDataArrays.get(i);
					if(model.msgid.equals(msgId)){
						mDataArrays.get(i).issend = issend;
						index = i;
						break;
					}
				}
				if(index > -1){
					View v = mListView.getChildAt(index - first);
					if(v != null){
						mAdapter.updateSendState(v,issend);
					}
				}
				return;
			}
			
			// Progress is only drawn on the visible row and is not stored in the model.
			String percent = intent.getStringExtra("percent");
			if (percent != null) {
				//更新进度
				String msgId = intent.getStringExtra("msgId");
				int index = -1;
				int first = mListView.getFirstVisiblePosition();
				for(int i= 0;i<mDataArrays.size();i++){
					IMChatMsgModel model = mDataArrays.get(i);
					if(model.msgid.equals(msgId)){
						index = i;
						break;
					}
				}
				if(index > -1){
					View v = mListView.getChildAt(index - first);
					if(v != null){
						mAdapter.updateProgress(v,percent);
					}
				}
				return;
			}
			
			String fromId = intent.getStringExtra("fromSequenceId");
			// Messages from the peer or from this user in the open chat are pulled from the store
			// by refreshChatList.
			if (fromSequenceId.equals(fromId)||mySequenceId.equals(fromId)) {
				//接收到当前会话的消息
				refreshChatList();
			}else{
				if(intent.hasExtra("id")){
					//更新文件状态
					int rowId = intent.getIntExtra("id", 0);
					IMChatMsgModel model;
					// Searches from the newest message backward by row id, reads the file state
					// back from the store and redraws the row if it is visible.
					for (int i = 0; i < mDataArrays.size(); i++) {
						int idx = mDataArrays.size() - (i + 1);
						model = mDataArrays.get(idx);
						if (model.rowid == rowId) {
							model.filestate = ChatDataStore.getFileState(rowId);
							View v = mListView.getChildAt(idx - mListView.getFirstVisiblePosition());
							if(v != null){
								mAdapter.updateFileState(v, model);
							}
							break;
						}
					}
					return;
				}else{
					// Any other broadcast carrying an entity is passed to the file transfer helper
					// with this chat's type.
					IMChatMsgModel entity = (IMChatMsgModel) intent.getSerializableExtra("entity");
					if(entity != null){
						FileTransferHelper.sendFileMessage(entity, mySequenceId, context, type);
					}
				}
			}
		}
	}
}
