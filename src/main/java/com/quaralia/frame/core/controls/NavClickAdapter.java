/*
 * Adapts a no-argument NavClickListener to a View.OnClickListener, forwarding each click and
 * ignoring the clicked view.
 */
package com.quaralia.frame.core.controls;

import android.view.View;

class NavClickAdapter implements android.view.View.OnClickListener {

	public void onClick(View v) {
		listener.onClick();
	}

	NavClickAdapter(NavigationBar navigationBar, NavigationBar.NavClickListener listener) {
		this.navigationBar = navigationBar;
		this.listener = listener;
	}

	final NavigationBar		navigationBar;
	private final NavigationBar.NavClickListener	listener;
}
