/*
 * Drives a row of tab views that already exist in itemsParent, matched to tabModels by position.
 * init() fills titles and icons, clears badges and tags each view with its index. A click then
 * selects that tab and reports the index to the listener. selectItem swaps each icon between its
 * normal and selected drawable.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.model.TabModel;

/**
 * Bottom tab strip over the frm_tabitem views already added to itemsParent, one per TabModel.
 */
public class TabBar implements View.OnClickListener {

	private LinearLayout itemsParent;
	private TabModel[] tabModels;
	private OnTabClickListener listener;

	/**
	 * Only keeps references and does not touch the views, so init() must run before clicks are
	 * handled.
	 */
	public TabBar(LinearLayout itemsParent, TabModel[] tabModels) {
		this.itemsParent = itemsParent;
		this.tabModels = tabModels;
	}

	public void setBackgroundColor(int color) {
		itemsParent.setBackgroundColor(color);
	}

	public void setOnItemClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Titles and normal icons; every item listens for clicks.
	 */
	public void init() {
		// Child i is paired with tabModels[i], so itemsParent needs at least as many children as
		// there are models.
		for (int i = 0; i < tabModels.length; i++) {
			View item = itemsParent.getChildAt(i);
			((TextView) item.findViewById(R.id.tabTitle)).setText(tabModels[i].title);
			((ImageView) item.findViewById(R.id.tabIcon)).setImageResource(tabModels[i].normalIcon);
			setBadge(i, "");
			// onClick reads the index back from this tag.
			item.setTag(i);
			item.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		selectItem(index);
		if (listener != null) {
			listener.tabbarItemClickListener(index);
		}
	}

	public void selectItem(int index) {
		for (int i = 0; i < tabModels.length; i++) {
			View item = itemsParent.getChildAt(i);
			// The item and its title are both marked selected or deselected; exactly one index
			// matches, or none if the index is out of range.
			item.setSelected(i == index);
			((TextView) item.findViewById(R.id.tabTitle)).setSelected(i == index);
			((ImageView) item.findViewById(R.id.tabIcon))
					.setImageResource(i == index ? tabModels[i].selectedIcon : tabModels[i].normalIcon);
		}
	}

	public void selectTab(int index) {
		selectItem(index);
	}

	/**
	 * The badge is hidden for "" and "0".
	 */
	public void setBadge(int index, String num) {
		TextView badge = (TextView) itemsParent.getChildAt(index).findViewById(R.id.tabBadge);
		badge.setText(num);
		// A null num is hidden as well. Any other text, such as "12", shows the badge.
		badge.setVisibility(num == null || "".equals(num) || "0".equals(num) ? View.GONE : View.VISIBLE);
	}

	public interface OnTabClickListener {
		public void tabbarItemClickListener(int index);
	}
}
