/*
 * Toasts and AlertDialog-based prompts, all static. Every toast goes through makeToast, which hops
 * to the main looper when needed. Every alert goes through builder(), and the many same-shaped
 * public methods are aliases that forward to a few core ones. The pickers chain date, then time,
 * and write the choice into the Calendar they were given. The answer variants then format that
 * Calendar and hand a JSON object to a web bridge Callback. One multi-choice dialog at a time
 * keeps its check states in the static checked array, read back with getChecked().
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quaralia.webloader.jsbridge.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Toasts and dialogs.
 */
public class StatusDialogHelper {

	public static final int INFORMATIONMESSAGE = 1;

	/**
	 * States of the last multi-choice dialog.
	 */
	private static boolean[] checked = new boolean[0];

	/**
	 * Single choice passes the tapped item's index as selectedItem. The multi-choice OK passes the
	 * positive button's id instead, so read the states from getChecked().
	 */
	public interface OnSelectListener {
		public void onSelect(DialogInterface dialog, int selectedItem);
	}

	/**
	 * Shows a toast; called from worker threads too, so it is posted to the main looper there.
	 */
	private static void makeToast(final Context context, final String message, final int duration) {
		// Toast.show must run on a thread with a looper, so the work is wrapped to run either here
		// or on the main thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		};
		// On the main thread the toast is shown synchronously. From any other thread it is queued
		// on the main looper and appears after this method returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void toast(Context context, String message) {
		makeToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Same short toast as toast(), like the other one-argument aliases below.
	 */
	public static void show(Context context, String message) {
		toast(context, message);
	}

	public static void showMessage(Context context, String message) {
		toast(context, message);
	}

	public static void showToast(Context context, String message) {
		toast(context, message);
	}

	public static void showNotice(Context context, String message) {
		toast(context, message);
	}

	public static void showErrorMessage(Context context, String message) {
		toast(context, message);
	}

	public static void toastShort(Context context, String message) {
		toast(context, message);
	}

	/**
	 * The only toast variant that uses LENGTH_LONG.
	 */
	public static void toastLong(Context context, String message) {
		makeToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * Base for every AlertDialog here. A null title (as showAlert passes) leaves the dialog
	 * untitled. cancelable decides whether Back or an outside tap can close it.
	 */
	private static AlertDialog.Builder builder(Context context, String title, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		return builder;
	}

	/**
	 * One button whose null listener just closes the dialog.
	 */
	public static void showStatusDialog(Context context, String title, String message, int type, String button) {
		builder(context, title, true).setMessage(message).setPositiveButton(button, null).show();
	}

	public static void showMsgDialog(Context context, String title, String message) {
		builder(context, title, true).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showMessage(Context context, String title, String message) {
		showMsgDialog(context, title, message);
	}

	public static void showAlert(Context context, String message) {
		showMsgDialog(context, null, message);
	}

	/**
	 * btn1 is the positive button and fires ok; btn2 is the negative button and fires cancel. A
	 * null listener only dismisses.
	 */
	public static void showConfirm(Context context, String title, String message, String btn1, String btn2,
			boolean cancelable, boolean flag, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		builder(context, title, cancelable).setMessage(message).setPositiveButton(btn1, ok)
				.setNegativeButton(btn2, cancel).show();
	}

	/**
	 * Same dialog as the core showConfirm, with the arguments in a different order.
	 */
	public static void showConfirm(Context context, String title, String message, boolean cancelable, String btn1,
			String btn2, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		showConfirm(context, title, message, btn1, btn2, cancelable, false, ok, cancel);
	}

	public static void showDialog(Context context, String title, String message, boolean cancelable, String btn1,
			String btn2, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		showConfirm(context, title, message, btn1, btn2, cancelable, false, ok, cancel);
	}

	/**
	 * Like showConfirm, but the buttons use the platform OK and Cancel labels.
	 */
	public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		builder(context, title, cancelable).setMessage(message).setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(android.R.string.cancel, cancel).show();
	}

	public static void show(Context context, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		showConfirmDialog(context, title, message, cancelable, ok, cancel);
	}

	/**
	 * A plain item list: a tap closes the dialog and gives the listener the item's index.
	 */
	public static void showSingleChoice(Context context, String title, boolean cancelable, String[] items,
			DialogInterface.OnClickListener listener) {
		builder(context, title, cancelable).setItems(items, listener).show();
	}

	public static void showChoiceDialog(Context context, String title, boolean cancelable, String[] items,
			DialogInterface.OnClickListener listener) {
		showSingleChoice(context, title, cancelable, items, listener);
	}

	public static void showListDialog(Context context, String title, boolean cancelable, String[] items,
			DialogInterface.OnClickListener listener) {
		showSingleChoice(context, title, cancelable, items, listener);
	}

	/**
	 * Wraps the listener so it receives the tapped index through OnSelectListener.
	 */
	public static void showSingleChoiceSelected(Context context, String title, int type, int columns,
			String[] items, boolean cancelable, final OnSelectListener listener) {
		showSingleChoice(context, title, cancelable, items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSelect(dialog, which);
			}
		});
	}

	public static void showMultiChoice(Context context, String title, boolean cancelable, String[] items,
			boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Both the per-item toggle listener and the buttons are set, so a caller can track states
		// live and also act on OK or Cancel.
		builder(context, title, cancelable).setMultiChoiceItems(items, checkedItems, listener)
				.setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, cancel).show();
	}

	/**
	 * An entry starts checked when its check state is "1"; OK reports through listener and
	 * getChecked() gives the states.
	 */
	public static void showMultiChoiceSelectedDialog(Context context, String title, String[] items,
			String[] checkStates, boolean cancelable, final OnSelectListener listener) {
		// A fresh array per call replaces the states of any earlier dialog. After a second dialog
		// opens, getChecked() no longer describes the first.
		checked = new boolean[items.length];
		for (int i = 0; i < items.length; i++) {
			// With null checkStates every entry starts unchecked. Otherwise, for example,
			// {"1","0","x"} gives {true,false,false}, since only the exact string "1" counts.
			checked[i] = checkStates != null && "1".equals(checkStates[i]);
		}
		showMultiChoice(context, title, cancelable, items, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Each toggle is written into the shared array, so getChecked() stays in step with
				// the boxes on screen.
				checked[which] = isChecked;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSelect(dialog, which);
			}
		}, null);
	}

	public static boolean[] getChecked() {
		// Returns the live array itself, not a copy, so changes the caller makes to it are visible
		// here too.
		return checked;
	}

	public static void showEditTextDialog(Context context, String title, EditText et,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel, boolean cancelable) {
		// The caller's EditText is the whole content view. The ok listener reads its text, because
		// nothing here passes the text on.
		builder(context, title, cancelable).setView(et).setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(android.R.string.cancel, cancel).show();
	}

	public static void showInput(Context context, String title, boolean cancelable, EditText et,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		showEditTextDialog(context, title, et, ok, cancel, cancelable);
	}

	public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, String title,
			Calendar c) {
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is needed.
		DatePickerDialog dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	public static void showTimePicker(Context context, String title, TimePickerDialog.OnTimeSetListener listener,
			Calendar c) {
		// The final true selects the 24-hour clock.
		TimePickerDialog dialog = new TimePickerDialog(context, listener, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), true);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Date first (written into c), then the time, which goes to listener.
	 */
	public static void showDateTimePicker(final Context context, final Calendar c,
			final TimePickerDialog.OnTimeSetListener listener, String title1, final String title2) {
		// The time dialog opens only from onDateSet. If the date dialog is dismissed without a
		// choice, no time dialog appears.
		showDatePicker(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only the date fields change here; c keeps its hour and minute, so the time
				// picker below opens on them.
				c.set(year, month, day);
				showTimePicker(context, title2, listener, c);
			}
		}, title1, c);
	}

	/**
	 * Puts isOK, result and the picked value under key into out and hands it to callback.
	 */
	private static void answer(Callback callback, JSONObject out, JSONObject ok, String key, Object value) {
		// out is filled in place, so fields it already held go along too. ok is nested as-is under
		// "result".
		try {
			out.put("isOK", true);
			out.put("result", ok);
			out.put(key, value);
		} catch (JSONException e) {
			// A JSON failure is only logged, and the callback still gets out with whatever was put
			// before the failure.
			e.printStackTrace();
		}
		callback.apply(out);
	}

	private static String format(Calendar c, String pattern) {
		// Formatted in the device's default locale and time zone, with a new formatter on every
		// call.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	public static void showDatePickDialog(Context context, final Callback callback, final JSONObject out,
			final JSONObject ok, String title, final Calendar c) {
		showDatePicker(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				c.set(year, month, day);
				// The date is sent as four-digit year, month and day joined by dashes, with month
				// and day zero-padded.
				answer(callback, out, ok, "date", format(c, "yyyy-MM-dd"));
			}
		}, title, c);
	}

	public static void showTimePickerDialog(Context context, final Callback callback, final JSONObject out,
			final JSONObject ok, String title, final Calendar c) {
		showTimePicker(context, title, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// For example, hour 9 and minute 5 are sent as "09:05".
				answer(callback, out, ok, "time", format(c, "HH:mm"));
			}
		}, c);
	}

	public static void showDateTimePickDialog(Context context, final Calendar c, final Callback callback,
			final JSONObject out, final JSONObject ok, String title1, String title2) {
		showDateTimePicker(context, c, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// The date part is formatted as in showDatePickDialog, followed by a space and the
				// zero-padded 24-hour time.
				answer(callback, out, ok, "datetime", format(c, "yyyy-MM-dd HH:mm"));
			}
		}, title1, title2);
	}

	/**
	 * Date then time; "yyyy年MM月dd日 HH:mm" goes into every target TextView.
	 */
	public static void showPicker(Context context, final View[] targets, Date initial) {
		final Calendar c = Calendar.getInstance();
		c.setTime(initial);
		// Both titles are null, so the date and time dialogs show no title.
		showDateTimePicker(context, c, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// Each target is cast to TextView, so every view passed in must be one. They all
				// receive the same text.
				for (View target : targets) {
					((TextView) target).setText(format(c, "yyyy年MM月dd日 HH:mm"));
				}
			}
		}, null, null);
	}

	/**
	 * Icon popup from comma separated titles and drawable names; a tap answers {which}. Horizontal
	 * puts all icons in one row, otherwise one per row.
	 */
	public static void showPopupWindow(String titleItems, final Callback callback, final JSONObject out,
			final JSONObject ok, String iconItems, Activity activity, boolean horizontal) {
		// titles and icons line up by index. The popup gets one icon per name in iconItems,
		// whatever the number of titles.
		String[] titles = titleItems.split(",");
		String[] iconNames = iconItems.split(",");
		int[] icons = new int[iconNames.length];
		for (int i = 0; i < iconNames.length; i++) {
			// getIdentifier gives 0 for a name with no matching drawable in the app package.
			icons[i] = activity.getResources().getIdentifier(iconNames[i], "drawable", activity.getPackageName());
		}
		// The popup is anchored to the activity's content view.
		GridPopupWindow popup = new GridPopupWindow(activity, activity.findViewById(android.R.id.content), titles,
				icons, new IconClickListener() {
					@Override
					public void iconClick(int index) {
						answer(callback, out, ok, "which", index);
					}
				});
		// For example, four titles with horizontal give four columns in a single row. Without
		// horizontal there is one column, so four rows.
		popup.setColumnCount(horizontal ? titles.length : 1);
		popup.show();
	}
}
