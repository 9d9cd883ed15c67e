/*
 * Handles the update dialog's cancel button by doing nothing, so the dialog closes and the update
 * callback is not run.
 */
package com.quaralia.frame.support;

import android.content.DialogInterface;

class UpdateCancelClickListener implements DialogInterface.OnClickListener {
	final UpdateRefreshListener parent;

	UpdateCancelClickListener(UpdateRefreshListener parent) {
		this.parent = parent;
	}

	// 取消
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
