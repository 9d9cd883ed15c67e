/*
 * Handles a tap on a MessageDialog's confirm button: runs the confirm callback if one is set, then
 * closes the dialog unless keepOpenOnConfirm is true.
 */
package com.quaralia.frame.core.controls;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	public void onClick(View v) {
		if (dialog.confirmListener != null)
			dialog.confirmListener.onClick(dialog.confirmButton);
		if (!dialog.keepOpenOnConfirm)
			dialog.dialog.dismiss();
	}

	ConfirmClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	final MessageDialog	dialog;
}
