/*
 * Handles a tap on a MessageDialog's cancel button: runs the cancel callback if one is set, then
 * always closes the dialog.
 */
package com.quaralia.frame.core.controls;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	public void onClick(View v) {
		if (dialog.cancelListener != null)
			dialog.cancelListener.onClick(dialog.cancelButton);
		dialog.dialog.dismiss();
	}

	CancelClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	final MessageDialog	dialog;
}
