/*
 * Writes the date picked in a DatePickerDialog back into the view it was built with, which must be
 * a TextView. The tag receives zero-padded yyyy-MM-dd; the text shows only the year and month.
 */
package com.quaralia.mobileoa.action;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

final class ViewDateSetListener implements DatePickerDialog.OnDateSetListener {
	final View view;

	ViewDateSetListener(View view) {
		this.view = view;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// The picker reports months from 0, so this turns January into 1 before padding.
		monthOfYear++;
		view.setTag(year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-"
				+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
		((TextView) view).setText(
				year + "年" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "月");
	}
}
