/*
 * Shows a grid of icon-and-title cells in a full-width popup dropped below an anchor view. The
 * constructor builds the grid and popup once, and show, dismiss and toggle drive it, dimming the
 * activity window while it is open and, when the anchor is an image, rotating the anchor like an
 * arrow. Each close, whether from dismiss, an item tap or a touch outside, passes through
 * DismissListener, which undoes the rotation, restores full alpha and notifies the optional
 * dismiss listener. Item taps close the popup before reporting the tapped position.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.resource.ThemeResources;

public class GridPopupWindow implements AdapterView.OnItemClickListener {

	public boolean animateArrow;

	PopupWindow popupWindow;
	Activity activity;
	String titles[];
	int icons[];
	GridView gridView;
	IconClickListener listener;
	View anchorView;
	PopDismissListener dismissListener;
	/**
	 * Optional extra view faded to the same alpha as the window while the popup is open.
	 */
	View dimTarget;

	public void setDismissListener(PopDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setColumnCount(int count) {
		gridView.setNumColumns(count);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void show() {
		// The null check covers the constructor's early return when titles and icons differ in
		// length, which leaves no popup.
		if (popupWindow != null && !popupWindow.isShowing()) {
			setBackgroundAlpha(0.7F);
			popupWindow.showAsDropDown(anchorView);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public void toggle() {
		if (!isShowing()) {
			rotateArrow(0.0F, -90F);
			show();
		} else {
			dismiss();
		}
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Writes the alpha into the activity window's attributes; show passes 0.7 and the dismiss
		// handler passes 1.0 to undo it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
		if (dimTarget != null)
			dimTarget.setAlpha(bgAlpha);
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
		if (listener != null) {
			// Nothing happens without a listener; otherwise the popup closes first and the
			// listener gets the grid position, which indexes both titles and icons.
			dismiss();
			listener.iconClick(index);
		}
	}

	public GridPopupWindow(Activity activity, View anchorView, String titles[], int icons[], IconClickListener listener) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.titles = titles;
		this.icons = icons;
		this.listener = listener;
		animateArrow = true;
		// Titles and icons are matched by index, so their lengths must be equal; otherwise no grid
		// or popup is built.
		if (icons.length != titles.length) {
			Log.e("GridPopupWindow", "titles number can not match images count");
			return;
		}
		View rootView = LayoutInflater.from(activity).inflate(ThemeResources.layout("frm_popup"), null);
		gridView = (GridView) rootView.findViewById(ThemeResources.id("gvIcon"));
		gridView.setAdapter(new IconAdapter());
		gridView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside close the popup on platform
		// versions that require one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new DismissListener());
		popupWindow.setAnimationStyle(0);
	}

	class IconAdapter extends BaseAdapter {

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			IconViewHolder holder;
			// Reuses the recycled cell view and its holder when the grid offers one, and inflates
			// only for new cells.
			if (view == null) {
				holder = new IconViewHolder();
				view = LayoutInflater.from(activity).inflate(ThemeResources.layout("frm_gridpoplayout"), null);
				holder.iconView = (ImageView) view.findViewById(ThemeResources.id("ivIcon"));
				holder.titleView = (TextView) view.findViewById(ThemeResources.id("tvIcon"));
				view.setTag(holder);
			} else {
				holder = (IconViewHolder) view.getTag();
			}
			holder.iconView.setImageResource(icons[position]);
			holder.titleView.setText(titles[position]);
			return view;
		}

		IconAdapter() {
		}
	}

	class DismissListener implements android.widget.PopupWindow.OnDismissListener {

		public void onDismiss() {
			rotateArrow(-90F, 0.0F);
			setBackgroundAlpha(1.0F);
			if (dismissListener != null)
				dismissListener.onPopDismiss();
		}

		DismissListener() {
		}
	}

	private void rotateArrow(float from, float to) {
		// Only image anchors act as an arrow, and a false animateArrow also skips the rotation.
		// Opening turns the anchor from 0 to -90 degrees about its centre, closing turns it back,
		// and fillAfter holds the angle in between.
		if (!(anchorView instanceof ImageView) && !(anchorView instanceof ImageButton))
			return;
		if (!animateArrow) {
			return;
		} else {
			RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			rotate.setDuration(200L);
			rotate.setFillAfter(true);
			anchorView.startAnimation(rotate);
			return;
		}
	}

	public class IconViewHolder {

		public ImageView iconView;
		public TextView titleView;



	}

	public static interface PopDismissListener {

		public abstract void onPopDismiss();
	}

}
