/*
 * Shows the about screen: it sets the layout, fills the name label with the app name and version,
 * and opens the init page when tv_initpage is tapped.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.util.DeviceUtil;
import com.quaralia.mobileoa.action.MOAInitPageAction;

/**
 * 关于我们
 */
public class MOAAboutActivity extends MOABaseActivity {

	@InjectView(R.id.tv_appname)
	TextView tvAppname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("");
		setLayout(R.layout.moa_about_layout);
		// The empty literal adds nothing, so the name and version are joined with no separator.
		tvAppname.setText(getString(R.string.app_name) + ""
				+ DeviceUtil.getVersionName(this));
	}

	@OnClick(R.id.tv_initpage)
	public void onClickInitpage(View v) {
		MOAInitPageAction.openInitPage(getActivity());
	}

}
