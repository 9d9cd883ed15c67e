/*
 * Static helpers for the schedule screens: a date picker that writes its choice into a view,
 * parsing of schedule lists, day filtering, month stepping, phone lookup in the local user table,
 * and date string conversion. Date checks strip separators and compare the remaining digits as
 * longs. So all date strings must share the same zero-padded year-month-day layout.
 */
package com.quaralia.mobileoa.action;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Suppresses the warning for the deprecated THEME_HOLO_LIGHT constant used below.
 */
@SuppressWarnings("deprecation")
public class ScheduleDateUtil {

	public static void showDatePicker(final Context context, final View view, Date whichDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(whichDate);
		// Calendar months are 0-based and passed through unchanged; ViewDateSetListener adds one
		// back when it writes the chosen date.
		DatePickerDialog dialog = new DatePickerDialog(context,
				DatePickerDialog.THEME_HOLO_LIGHT, 
				new ViewDateSetListener(view),
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("选择日期");
		dialog.show();
	}

	public static List<MOAScheduleModel> parseScheduleList(Object result) {
		List<MOAScheduleModel> scheduleList = new ArrayList<MOAScheduleModel>();
		// JSON转换实体对象
		try {
			JsonObject userArea = ((JsonObject) result).getAsJsonObject("UserArea");
			// Only a JsonArray is converted; any other ScheduleList value leaves the list empty. A
			// missing key, or a result that is not a JsonObject, is caught and printed.
			Class listType = userArea.get("ScheduleList").getClass();
			if (JsonArray.class == listType) {
				scheduleList = JsonUtil.jsonArrayToList(userArea.getAsJsonArray("ScheduleList"),
						MOAScheduleModel.class, "ScheduleInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheduleList;
	}

	public static List<MOAScheduleModel> filterSchedulesByDate(List<MOAScheduleModel> list, String day) {
		List<MOAScheduleModel> list4Day = new ArrayList<MOAScheduleModel>();
		for (MOAScheduleModel model : list) {
			// The range is inclusive at both ends and compared by day only, so a schedule spanning
			// several days appears on each of them.
			if (isDateInRange(model.FromDateTime, model.ToDateTime, day)) {
				list4Day.add(model);
			}
		}
		return list4Day;
	}

	public static boolean isDateInRange(String fromDateTime, String toDateTime, String date) {
		long fromdate = 0;
		long todate = 0;
		long selectdate = 0;

		try {
			// Keeps the part before the first space and drops dashes, so "yyyy-MM-dd HH:mm"
			// becomes the number yyyyMMdd. Numeric order matches calendar order only when month
			// and day are zero-padded.
			fromdate = Long.parseLong(fromDateTime.split(" ")[0].replaceAll("-", ""));
			todate = Long.parseLong(toDateTime.split(" ")[0].replaceAll("-", ""));

			selectdate = Long.parseLong(date.split(" ")[0].replaceAll("-", ""));

			if (selectdate <= todate && selectdate >= fromdate) {
				return true;
			}
		} catch (NumberFormatException e) {
			// Input that cannot be parsed is logged and treated as out of range.
			Log.e("Schedule", "date format error");
			e.printStackTrace();
		}

		return false;
	}

	public static void switchMonth(TextView textView, String fromDate, boolean moveToNext) {
		String months[] = fromDate.split("-");
		// Only the first two parts are read, so any day part of fromDate is ignored.
		int year = Integer.parseInt(months[0]);
		int month = Integer.parseInt(months[1]);

		if (moveToNext) {
			// Moving forward from December wraps to January of the next year. Moving back from
			// January wraps to December of the previous year.
			if (month == 12) {
				month = 1;
				year += 1;
			} else {
				month += 1;
			}
		} else {
			if (month == 1) {
				month = 12;
				year -= 1;
			} else {
				month -= 1;
			}
		}

		// The tag holds the first day of the new month as yyyy-MM-dd, and the text holds the year
		// and month label. Months below 10 get a leading zero, so 3 shows as 03.
		textView.setTag(year + "-" + (month < 10 ? "0" + month : month) + "-01");
		textView.setText(year + "年" + (month < 10 ? "0" + month : month) + "月");
	}

	public static String getUserPhone(String userguid) {
		SQLiteDatabase db = AppDbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery("select Mobile,TelephoneHome,TelephoneOffice from MOA_User where UserGuid= ?",
				new String[] { userguid });
		String phone = "";
		// Only the first matching row is read. The first non-empty of mobile, home and office
		// numbers wins, in that order. No row, or all three empty, gives an empty string.
		if (cursor.moveToNext()) {
			if (!TextUtils.isEmpty(cursor.getString(0))) {
				phone = cursor.getString(0);
			} else if (!TextUtils.isEmpty(cursor.getString(1))) {
				phone = cursor.getString(1);
			} else if (!TextUtils.isEmpty(cursor.getString(2))) {
				phone = cursor.getString(2);
			}
		}
		cursor.close();
		return phone;
	}

	public static String normalizeSeparators(String userphone) {
		userphone = userphone.trim();
		char[] userSplits = userphone.toCharArray();
		for (int i = 0; i < userSplits.length; i++) {
			Pattern pat = Pattern.compile("[0-9]*");
			// Every non-digit character is replaced with ';' wherever it appears, and the loop
			// below collapses runs. For example, "12 34,-56" becomes "12;34;;56" and then
			// "12;34;56".
			if (!pat.matcher(String.valueOf(userSplits[i])).matches()) {
				userphone = userphone.replace(String.valueOf(userSplits[i]), ";");
			}
		}
		while (userphone.contains(";;")) {
			userphone = userphone.replaceAll(";;", ";");
		}
		// Input with no digits collapses to a lone separator, which becomes empty. Separators at
		// the ends otherwise stay, so "12," gives "12;".
		if (";".equals(userphone)) {
			userphone = "";
		}
		return userphone;
	}

	public static String toDashDate(String sourceDate) {
		// Turns a "yyyy年MM月dd日" label into "yyyy-MM-dd".
		return sourceDate.replace("年", "-").replace("月", "-").replace("日", "");
	}

	public static int compareDateTime(String date1, String date2) {
		
		try {
			long d1 = Long.parseLong(
				date1.replaceAll("-", "")
				.replace(":", "")
				.replace(" ", ""));
			
			long d2 = Long.parseLong(
				date2.replaceAll("-", "")
				.replace(":", "")
				.replace(" ", ""));
			
			// Returns 1 when the first value is larger and -1 otherwise, equal values included. It
			// returns 0 only when either string fails to parse. Both strings need the same layout
			// so their digit counts line up.
			return d1 - d2 > 0 ? 1 : -1;
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
