/*
 * Lets the user choose sign entries for one mail, named by the "MailGuid" extra, and submit them.
 * On create it loads the sign list and, when the reply is handled, replaces list and adapter and
 * attaches the new adapter to lv. The nav-bar popup then either selects or clears all entries
 * through adapter.setSign, or submits adapter.getSelectedGuids and closes the screen. The popup
 * reads the adapter field, which each load replaces, so it works on the adapter shown in lv.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopupWindow;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks.SearchListener;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ResponseHandler.BusinessOkCallback;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.adapter.EmailSignAdapter;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.task.EmailSignListTask;
import com.quaralia.mobileoa.task.SubmitEmailSignTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOAMailSignActivity extends MOABaseActivity {

	IconPopupWindow popupWindow;
	/**
	 * Shared with the popup; case 0 rewrites titles[0] and nulls popupWindow so the next press
	 * rebuilds the popup with the new label.
	 */
	final String[] titles = new String[] { "", "" };
	@InjectView(R.id.lv) ListView lv;
	// Empty until the sign list arrives, so the menu works before it loads or when it fails.
	List<MOAEmailSignModel> list = new ArrayList<MOAEmailSignModel>();
	EmailSignAdapter adapter = new EmailSignAdapter(this, list);
	String mailGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_email_sign_layout);
		initViews();
		initData();
	}

	private void initViews() {
		getNbBar().setNBTitle("");
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mailGuid = getIntent().getStringExtra("MailGuid");
		showProgress();
		// The progress shown above is hidden in this callback before the reply is handled.
		EmailSignListTask signListTask = new EmailSignListTask();
		signListTask.mailGuid = mailGuid;
		signListTask.refreshHandler = new SearchListener() {

			@Override
			public void refresh(Object obj) {
				hideProgress();
				new ResponseHandler(MOAMailSignActivity.this, (JsonObject) obj, new BusinessOkCallback() {
					@Override
					public void deal() {
						list = EmailDataParser.parseSignList(obj);
						adapter = new EmailSignAdapter(getContext(), list);
						lv.setAdapter(adapter);
					}
				}, null, null, null).handleResponse();
			}

		};
		signListTask.start();
	}

	@Override
	public void onNBRight() {
		if (null == popupWindow) {
			int[] icons = new int[] { R.drawable.moa_email_signselect, R.drawable.moa_email_signback };
			popupWindow = new IconPopupWindow(getActivity(), getNbBar().nbRight, titles, icons, new IconClickListener() {
				@Override
				public void iconClick(int which) {
					switch (which) {
					case 0:
						// Works as a toggle: with nothing selected it calls setSign("1"),
						// otherwise setSign("0").
						if(adapter.getSelectedGuids().isEmpty()) {
							titles[0] = "";
							adapter.setSign("1");
						} else {
							titles[0] = "";
							adapter.setSign("0");
						}
						popupWindow = null;
						break;
					case 1:// 提交
						String selected = adapter.getSelectedGuids();
						// An empty selection closes the screen without a server call.
						if(selected.isEmpty())
							finish();
						else{
							showLoading();
							SubmitEmailSignTask submitTask = new SubmitEmailSignTask();
							submitTask.mailGuid = mailGuid;
							// Carries the getSelectedGuids string unchanged.
							submitTask.signs = selected;
							submitTask.refreshHandler = new SearchListener() {
								@Override
								public void refresh(Object obj) {
									hideLoading();
									new ResponseHandler(MOAMailSignActivity.this, (JsonObject) obj, new BusinessOkCallback() {
										@Override
										public void deal() {
											StatusDialogHelper.show(getContext(), "");
											finish();
										}
									}, null, null, null).handleResponse();
								}
							};
							submitTask.start();
						}
						break;
					}
				}
			});
		}
		popupWindow.toggle();
	}

}
