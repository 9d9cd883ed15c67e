package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 已选人员的显示框：每人一项，点击即移除，并通知所在界面（EpointEditTextCallBack）
 */
public class EpointEditTextView extends LinearLayout {

	public String EETTAG = "";
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<String> guidList = new ArrayList<String>();
	private ArrayList<String> dpList = new ArrayList<String>();

	public EpointEditTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public EpointEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 参数可能就是本控件自己的列表，先复制再清空
	 */
	public void setUsers(ArrayList<String> names, ArrayList<String> guids, ArrayList<String> ouGuids) {
		ArrayList<String> namesCopy = new ArrayList<String>(names);
		ArrayList<String> guidsCopy = new ArrayList<String>(guids);
		ArrayList<String> ouGuidsCopy = ouGuids == null ? new ArrayList<String>() : new ArrayList<String>(ouGuids);
		nameList.clear();
		guidList.clear();
		dpList.clear();
		removeAllViews();
		for (int i = 0; i < guidsCopy.size(); i++) {
			nameList.add(namesCopy.get(i));
			guidList.add(guidsCopy.get(i));
			dpList.add(i < ouGuidsCopy.size() ? ouGuidsCopy.get(i) : "");
			TextView item = new TextView(getContext());
			item.setText(namesCopy.get(i) + " ×");
			item.setTag(guidsCopy.get(i));
			item.setPadding(8, 8, 8, 8);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeUser((String) v.getTag());
				}
			});
			addView(item);
		}
		setVisible(guidList.size() > 0);
	}

	void removeUser(String guid) {
		int index = guidList.indexOf(guid);
		nameList.remove(index);
		guidList.remove(index);
		dpList.remove(index);
		removeViewAt(index);
		((EpointEditTextCallBack) getContext()).removeUser(this);
	}

	public ArrayList<String> getGuidList() {
		return guidList;
	}

	public ArrayList<String> getNameList() {
		return nameList;
	}

	public ArrayList<String> getDpList() {
		return dpList;
	}

	public interface EpointEditTextCallBack {
		void removeUser(EpointEditTextView view);
	}

}
