/*
 * Lists attachments passed in the intent as string maps keyed by the Attach constants, and lets
 * the user preview or download each one. A tap goes to preFile, which opens a web preview when
 * previewing is enabled and downloads otherwise. A long press offers the same paths as a choice.
 * When the screen is opened with messageitemguid and attach type 40 or 30, a swipe button sends a
 * delete request. The row is removed only when refresh receives the result, using the index saved
 * in delindex. The adapter and all handlers share mData.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.DownloadRecordManager;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class MOAAttachListActivity extends MOABaseActivity implements
		CallbackHolder.RefreshListener {

	/**
	 * These are the keys of each attachment map in mData; AttachGuid identifies the file in a
	 * delete request.
	 */
	public static final String AttachFileName = "AttachFileName";
	public static final String AttachFileSize = "AttachFileSize";
	public static final String AttachDownLoadUrl = "AttachDownLoadUrl";
	public static final String AttachGuid = "attachguid";

	/**
	 * Type is read from the "type" extra and passed unchanged to every download call.
	 */
	String Type = "";

	public static final String IsBigFile = "";
	@InjectView(R.id.lv)
	SwipeMenuListView lv;
	AttachAdapter mAdapter;
	List<HashMap<String, String>> mData;
	DownloadRecordManager downLoadAction;
	MOATodoAction moaTodoAction;
	/**
	 * This field is set only when the intent carries messageitemguid, and it is sent with each
	 * delete request.
	 */
	String TodoMessageItemGuid = "";
	private String attachtype = "";
	private NetDiskAction netDiskAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_addattach_layout);
		moaTodoAction = new MOATodoAction(this);

		downLoadAction = new DownloadRecordManager(this);
		Type = getIntent().getStringExtra("type");
		if (getIntent().hasExtra("messageitemguid")) {
			TodoMessageItemGuid = getIntent()
					.getStringExtra("messageitemguid");
			attachtype = getIntent().getStringExtra("attachtype");
			// Only attach types 40 and 30 get the swipe menu; any other type, or no
			// messageitemguid, leaves rows without one.
			if (attachtype.equals("40") || attachtype.equals("30")) {
				lv.setMenuCreator(new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getActivity().getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
								0xCE)));
						// The button is 90 dp wide, converted to pixels for this activity's
						// display.
						deleteItem.setWidth(NetDiskAction.dpToPx(90,
								getActivity()));
						deleteItem.setTitle("");
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(deleteItem);
					}
				});
				lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The menu has one item, so index 0 is the delete button. The row stays
						// until refresh handles the result; delindex remembers which row it is.
						if (index == 0) {
							delindex = position;
							HashMap<String, String> item = mData.get(position);
							moaTodoAction.deleteAttach(TodoMessageItemGuid,
									item.get(AttachGuid));

						}

					}
				});
			}
		}

		getNbBar().setNBTitle("");
		netDiskAction = new NetDiskAction(this);
		initView();
	}

	private void initView() {
		// The unchecked cast assumes a list of string maps; a missing extra becomes an empty list
		// so later code never sees null.
		mData = (List<HashMap<String, String>>) getIntent()
				.getSerializableExtra("attachList");
		if (mData == null) {
			mData = new ArrayList<HashMap<String, String>>();
		}
		mAdapter = new AttachAdapter();
		lv.setAdapter(mAdapter);

	}

	@OnItemClick(R.id.lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String downUrl = mData.get(position).get(AttachDownLoadUrl);
		// An empty or missing address shows an error and stops, since there is nothing to open.
		if (TextUtils.isEmpty(downUrl)) {
			StatusDialogHelper.showMessage(getActivity(), "下载地址错误");
		} else {
			// Relative addresses are joined to the server base with a separator, so files/a.doc
			// becomes the base, a separator, then files/a.doc; addresses starting with http are
			// used as given.
			if (!downUrl.startsWith("http")) {
				downUrl = ContactPhotoUtils.getServerUrl("")
						+ File.separator + downUrl;
			}
			preFile(downUrl, mData.get(position).get(AttachFileName));
		}
	}

	@OnItemLongClick(R.id.lv)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// There are two choices when preview is enabled and one otherwise. Choice 0 goes to
		// preFile, and with preview off preFile falls back to a download anyway.
		String[] fItems = new String[]{"", ""};
		if (!MOABaseInfo.isPreFileEnable()) {
			fItems = new String[]{""};
		}

		StatusDialogHelper
				.showListDialog(getActivity(), "", true, fItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is read again from mData when the choice is made, using
								// the final position captured by the callback.
								String downUrl = mData
										.get(position)
										.get(AttachDownLoadUrl);
								if (TextUtils.isEmpty(downUrl)) {
									StatusDialogHelper.showMessage(getActivity(),
											"下载地址错误");
								} else {
									if (!downUrl.startsWith("http")) {
										downUrl = ContactPhotoUtils
												.getServerUrl("")
												+ File.separator
												+ downUrl;
									}

									String filename = mData.get(position).get(
											AttachFileName);

									if (which == 0) {
										preFile(downUrl, filename);
									} else {
										downLoadAction.download(downUrl,
												filename, Type, true);
									}

								}
							}
						});
		// Returning true consumes the long press so onItemClick does not also run.
		return true;
	}

	/**
	 * Previews by opening BaseWebLoader on the preview server prefix joined directly to the full
	 * download address; with preview disabled it downloads, the same call as the long-press second
	 * choice.
	 */
	final void preFile(String downUrl, String filename) {
		if (MOABaseInfo.isPreFileEnable()) {
			String pageUrl = MOABaseInfo.getPreFileServer()
					+ downUrl;
			Intent intent = new Intent();
			intent.setClass(this, BaseWebLoader.class);
			intent.putExtra("PAGE_URL", pageUrl);
			startActivity(intent);
		} else {
			downLoadAction.download(downUrl, filename, Type, true);
		}
	}

	@Override
	public void refresh(final int taskId, Object object) {
		// ResponseHandler decides whether deal runs for this JSON response; the three later
		// callbacks are null.
		new ResponseHandler(this, (JsonObject) object,
				new ResponseHandler.BusinessOkCallback() {
					@Override
					public void deal() {
						switch (taskId) {
						case 7:
							StatusDialogHelper.show(MOAAttachListActivity.this, "");
							// The bounds check stops an unset delindex of -1, or one left over
							// after the list shrank, from throwing or removing a wrong row.
							if (delindex > -1 && delindex < mData.size()) {
								mData.remove(delindex);
								mAdapter.notifyDataSetChanged();
							}
							break;

						default:
							break;
						}

					}
				}, null, null, null).handleResponse();
	}

	/**
	 * -1 means no row awaits deletion; the swipe handler sets it and refresh reads it.
	 */
	int delindex = -1;

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; recycled views already carry
			// their holder as a tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.moa_email_addattach_adapter, null);
				// the holder attaches itself to the view as its tag
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			HashMap<String, String> item = getItem(position);
			holder.iv_icon.setImageBitmap(netDiskAction.getFileIcon(item
					.get(AttachFileName)));
			holder.tv_name.setText(item.get(AttachFileName));

			String length = item.get(AttachFileSize);
			// The raw size string is handed to FileUtil.formatFileSize for display.
			holder.tv_length.setText(FileUtil.formatFileSize(length));

			return convertView;
		}

		/**
		 * Holds one row's three child views so recycled rows skip findViewById; the constructor
		 * stores the holder as the view's tag, which getView reads back.
		 */
		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_length;

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.ivAttachIcon);
				tv_name = (TextView) view.findViewById(R.id.tvFileName);
				tv_length = (TextView) view.findViewById(R.id.tvFileLength);
				view.setTag(this);
			}

		}

	}
}
