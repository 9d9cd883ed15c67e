/*
 * Side-menu panel that shows the user's display name, the app name with its version, and the
 * user's photo. onResume re-applies the current theme's background and reloads the photo each time
 * the panel returns, so changes made elsewhere show up. A tap first closes the menu through the
 * host MOAMainActivity, then opens the settings, collection or user-info screen, depending on
 * which view was tapped.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOALeftMenuFragment extends MOABaseFragment implements
		View.OnClickListener {

	ImageLoader imageLoader;
	TextView tvName, tvInfo;
	LinearLayout setItem, collectionItem;
	RoundedImageView headImageView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The navigation bar is hidden before the layout is set, since the panel draws its own
		// header.
		getNbBar().hide();
		setLayout(R.layout.moa_leftmenu_fragment);

		headImageView = (RoundedImageView) findViewById(R.id.headImageView);
		headImageView.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(MOABaseInfo.getUserDisplayName());

		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setText(getString(R.string.app_name) + "V"
				+ UpdateHelper.getCurrentVersion());

		imageLoader = ImageLoader.getInstance();

		setItem = (LinearLayout) findViewById(R.id.setItem);
		collectionItem = (LinearLayout) findViewById(R.id.collectionItem);

		collectionItem.setOnClickListener(this);
		setItem.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.leftContent).setBackgroundResource(
				ThemeResources.getBackgroundRes(ThemeManager.getCurrentTheme().id));
		displayPhoto();
	}

	/**
	 * 显示头像
	 */
	public void displayPhoto() {
		// The photo URL is resolved on every call, and ImageLoader loads it into the rounded head
		// view asynchronously.
		imageLoader.displayImage(ContactPhotoUtils.getUserPhotoUrl(), headImageView,
				ServiceConfig.buildImageOptions(0, R.drawable.img_man_head_bg,
						false, false));
	}

	@Override
	public void onClick(View v) {

		((MOAMainActivity) getActivity()).hideLeftMenu();
		if (v == setItem) {
			Intent intent = new Intent(getActivity(), MOASettingActivity.class);
			startActivity(intent);
		} else if (v == collectionItem) {
			Intent intent = new Intent(getActivity(), MOACollectionActivity.class);
			startActivity(intent);
		} else if (v == headImageView) {
			Intent intent = new Intent(getActivity(), MOAUserInfoShowActivity.class);
			startActivity(intent);
		}
	}

}
