/*
 * Collects a title, a message and up to two optional buttons through setters, then builds and
 * shows a new themed Dialog on each show call. CancelClickListener and ConfirmClickListener handle
 * button taps and read this object's package fields, so those fields must stay in step with
 * buildDialog. Setters affect only dialogs built after they are called.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.core.resource.ThemeResources;

public class MessageDialog {
	CharSequence message;

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	CharSequence title;

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public MessageDialog(Activity activity) {
		message = "";
		title = "";
		cancelable = true;
		this.activity = activity;
	}

	public void show() {
		buildDialog();
	}

	public void setCancelButton(CharSequence buttonText, ButtonClickListener clickListener) {
		hasCancel = true;
		cancelText = buttonText;
		cancelListener = clickListener;
	}

	/**
	 * Set by setCancelButton; without it the cancel button is hidden rather than removed.
	 */
	boolean hasCancel;
	ButtonClickListener cancelListener;
	CharSequence cancelText;
	Button cancelButton;

	public void setConfirmButton(CharSequence buttonText, ButtonClickListener clickListener) {
		hasConfirm = true;
		confirmText = buttonText;
		confirmListener = clickListener;
	}

	CharSequence confirmText;
	ButtonClickListener confirmListener;
	boolean hasConfirm;
	/**
	 * When true, confirming runs the callback but leaves the dialog open; it starts false.
	 */
	boolean keepOpenOnConfirm;
	Button confirmButton;

	private void buildDialog() {
		View rootView = LayoutInflater.from(activity).inflate(ThemeResources.layout("frm_dialog"), null);
		TextView messageView = (TextView) rootView.findViewById(ThemeResources.id("messageItem"));
		messageView.setText(message);
		// Scrolling movement lets long messages scroll inside the fixed layout.
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView titleView = (TextView) rootView.findViewById(ThemeResources.id("titleItem"));
		titleView.setText(title);
		cancelButton = (Button) rootView.findViewById(ThemeResources.id("btCancel"));
		if (!hasCancel) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new CancelClickListener(this));
		}
		confirmButton = (Button) rootView.findViewById(ThemeResources.id("btConfirm"));
		if (!hasConfirm) {
			confirmButton.setVisibility(View.GONE);
		} else {
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(new ConfirmClickListener(this));
		}
		dialog = new Dialog(activity, ThemeResources.style("epoint_dialog"));
		dialog.setContentView(rootView);
		// cancelable starts true, so the back key closes the dialog unless the field is changed
		// before show.
		dialog.setCancelable(cancelable);
		@SuppressWarnings("deprecation")
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams wmParams = dialogWindow.getAttributes();
		dialogWindow.setAttributes(wmParams);
		@SuppressWarnings("deprecation")
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		// Width is 80% of the display width, for example 864 pixels on a 1080-pixel display;
		// height keeps the layout's value.
		dialogParams.width = (int) (mDisplay.getWidth() * 0.8D);
		dialogWindow.setAttributes(dialogParams);
		dialog.show();
	}

	Activity activity;
	boolean cancelable;
	/**
	 * Replaced on every show, so the button listeners dismiss the most recently built dialog.
	 */
	Dialog dialog;

	public interface ButtonClickListener {

		public abstract void onClick(Button button);
	}
}
