/*
 * Builds a bottom-anchored dialog from the frm_action_sheet layout. It has a cancel view that only
 * dismisses, and a container that addSheetItem fills with text rows. The setters return this so
 * calls can be chained. Each item keeps its position from when it was added; a tap dismisses the
 * dialog and then passes that position to the item's listener.
 */
package com.quaralia.frame.core.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * Bottom sheet of text items above a cancel row; a tap calls the item's listener and closes it.
 */
public class ActionSheet {

	public static final int Black = Color.BLACK;

	private Dialog dialog;
	private LinearLayout itemsLayout;

	public ActionSheet(Context context) {
		dialog = new Dialog(context, R.style.frm_action_sheet);
		View root = View.inflate(context, R.layout.frm_action_sheet, null);
		itemsLayout = (LinearLayout) root.findViewById(R.id.sheetItems);
		root.findViewById(R.id.sheetCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ActionSheet setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		// The flag covers both the back key and outside touches, so false keeps the sheet open
		// until an item or cancel is tapped.
		dialog.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public ActionSheet addSheetItem(String text, int color, final OnSheetItemClickListener listener) {
		// Zero-based index taken from the current child count: the third item added reports 2.
		final int which = itemsLayout.getChildCount();
		TextView item = (TextView) View.inflate(dialog.getContext(), R.layout.frm_action_sheet_item, null);
		item.setText(text);
		item.setTextColor(color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each item must be given a listener, which is invoked right after the dismiss.
				listener.onClick(which);
			}
		});
		itemsLayout.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		public void onClick(int which);
	}
}
