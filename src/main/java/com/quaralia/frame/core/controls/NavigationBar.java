/*
 * Wraps the navigation bar inside an inflated layout by finding its views through theme resource
 * ids. It exposes the bar, back icon and title for callers to style, and attaches back-click
 * handling through NavClickAdapter.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.core.resource.ThemeResources;

public class NavigationBar {

	private RelativeLayout navBar;
	private ImageView backIcon;
	private TextView titleView;
	
	private ImageView rightIcon;
	
	private TextView rightTextView;
	
	private FrameLayout customContainer;

	
	/**
	 * 设置Activity头部的导航栏
	 * @param view
	 */
	public NavigationBar(View view) {
		 // findViewById returns null for an id the given view lacks, so the view must contain the
		 // navigation bar layout.
		 navBar = (RelativeLayout)view.findViewById(ThemeResources.id("navBar"));
		 backIcon = (ImageView)view.findViewById(ThemeResources.id("navBackItem"));
		 titleView = (TextView)view.findViewById(ThemeResources.id("navTitleItem"));
		 customContainer = (FrameLayout)view.findViewById(ThemeResources.id("navCustom"));
		 
		 rightTextView = (TextView)view.findViewById(ThemeResources.id("navRightTextItem"));
		 rightIcon = (ImageView)view.findViewById(ThemeResources.id("navRightItem"));
	}
	
	public ImageView getBackIcon()
	{
		return backIcon;
	}
	
	public TextView getTitleView()
	{
		return titleView;
	}

	public RelativeLayout getNavBar()
	{
		return this.navBar;
	}
	
	public void setBackClickListener(NavClickListener listener)
	{
		// Each call replaces the previous back handler.
		this.backIcon.setOnClickListener( new NavClickAdapter(this,listener));
	}
	
	public  interface NavClickListener{
		public void onClick();
	}

	

}
