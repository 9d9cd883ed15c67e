package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.view.View;

/**
 * GridPopupWindow with one column: a list of icons with titles under the anchor.
 */
public class IconPopupWindow extends GridPopupWindow {

	public IconPopupWindow(Activity activity, View anchorView, String titles[], int icons[], IconClickListener listener) {
		super(activity, anchorView, titles, icons, listener);
		setColumnCount(1);
	}
}
