package com.quaralia.frame.core.controls.model;

import android.app.Fragment;

/**
 * One bottom tab: title, icons for the normal and selected state, and the fragment it shows.
 */
public class TabModel {
	public String title;
	public int normalIcon;
	public int selectedIcon;
	public Fragment fragment;

	public TabModel(String title, int normalIcon, int selectedIcon, Fragment fragment) {
		this.title = title;
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
		this.fragment = fragment;
	}
}
