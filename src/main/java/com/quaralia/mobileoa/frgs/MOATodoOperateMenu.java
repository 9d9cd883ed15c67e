/*
 * Builds a popup list with one text item per title, shown below an anchor view. Tapping an item
 * dismisses the popup and dispatches by the item's text. "步骤" lists the step records of
 * MOATodoAction.lastDetail in a dialog, and "附件" opens the attachment list screen with that
 * detail's data. Any other title goes to the listener together with its index.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.SelectOperateTypeListener;

/**
 * 待办详情的操作菜单：“步骤”显示流转记录，“附件”打开附件列表，其余交给监听
 */
public class MOATodoOperateMenu {

	Activity activity;
	View anchor;
	SelectOperateTypeListener listener;
	PopupWindow popupWindow;

	public MOATodoOperateMenu(Activity activity, View anchor, String[] titles, SelectOperateTypeListener listener) {
		this.activity = activity;
		this.anchor = anchor;
		this.listener = listener;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < titles.length; i++) {
			TextView item = new TextView(activity);
			item.setText(titles[i]);
			item.setTextColor(Color.BLACK);
			item.setPadding(40, 24, 40, 24);
			// These copies are for the click listener. The index counts all titles, so it includes
			// the step and attachment entries.
			final int index = i;
			final String title = titles[i];
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					select(index, title);
				}
			});
			content.addView(item);
		}
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable combined with outside-touchable lets a tap outside the popup
		// dismiss it. The focusable flag passed above also lets Back close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	void select(int index, String title) {
		// This is a shared static detail and must be non-null when the step or attachment title is
		// chosen.
		MOATodoAction detail = MOATodoAction.lastDetail;
		if ("步骤".equals(title)) {
			new AlertDialog.Builder(activity).setTitle(title)
					.setItems(detail.stepList.toArray(new String[0]), null).show();
		} else if ("附件".equals(title)) {
			Intent intent = new Intent(activity, MOAAttachListActivity.class);
			intent.putExtra("attachList", detail.attachList);
			intent.putExtra("messageitemguid", detail.messageItemGuid);
			intent.putExtra("attachtype", detail.attachType);
			intent.putExtra("type", "待办");
			activity.startActivity(intent);
		} else {
			listener.onClick(index, title);
		}
	}

	public void showOrDismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(anchor);
		}
	}

}
