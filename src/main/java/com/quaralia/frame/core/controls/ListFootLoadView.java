package com.quaralia.frame.core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quaralia.frame.R;

/**
 * "Loading more" row at the foot of a list (layout frm_list_foot_load).
 */
public class ListFootLoadView extends LinearLayout {

	public ListFootLoadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.frm_list_foot_load, this);
	}
}
