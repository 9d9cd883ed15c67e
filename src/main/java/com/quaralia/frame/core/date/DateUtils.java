/*
 * Formats, parses and compares calendar dates with SimpleDateFormat and Calendar in the default
 * time zone and locale. describeRelativeDay builds on getCurrentDateTime and getPreviousDay to
 * label recent days.
 */
package com.quaralia.frame.core.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	// -- format pattern --//
	public static String PATTERN_24H = "yyyy-MM-dd HH:mm:ss";
	/**
	 * hh gives hours 01 to 12 with no AM/PM marker, so morning and evening times look alike.
	 */
	public static String PATTERN_12H = "yyyy-MM-dd hh:mm:ss";

	public static String formatDate(Date date, String style) {
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(style);
			return format.format(date);
		}
		return "";
	}

	public static String getCurrentDateTime() {
		Date date = new Date();
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTime() {
		Date date = new Date();
		return formatDate(date, "HH:mm");
	}

	public static int getDaysInMonth(int year, int month) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, year);
		// month is 1-based, while Calendar months start at 0. Rolling day 1 back by one wraps to
		// the month's last day without changing the month, so February gives 28 or 29.
		mCalendar.set(Calendar.MONTH, month - 1);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.roll(Calendar.DAY_OF_MONTH, -1);
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public static Date parseDate(String dateString, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			// On a parse failure the trace is printed and null is returned.
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 今天、昨天、前天的日期返回对应描述，其他情况返回原字符串
	 */
	public static String describeRelativeDay(String dateTime) {
		String result = "";
		if (dateTime == null)
			return result;

		// Only the text before the first space is compared, so the input must start with a
		// yyyy-MM-dd date; anything else falls through and is returned unchanged.
		String date = dateTime.split(" ")[0];

		String today = getCurrentDateTime().split(" ")[0];

		String yesterday = getPreviousDay(today);

		String theDayBeforeYesterday = getPreviousDay(yesterday);

		if (date.equals(today)) {
			result = "今天";
		} else if (yesterday.equals(date)) {
			result = "昨天";
		} else if (theDayBeforeYesterday.equals(date)) {
			result = "前天";
		} else {
			result = dateTime;
		}

		return result;
	}

	public static String getPreviousDay(String date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date parsed = null;
		try {
			parsed = sdf.parse(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		calendar.setTime(parsed);
		int day = calendar.get(Calendar.DATE);
		// Calendar is lenient by default, so day 0 becomes the last day of the previous month, or
		// of the previous year in January.
		calendar.set(Calendar.DATE, day - 1);
		return sdf.format(calendar.getTime());
	}

	public static String toHourMinute(String dateTime) {
		String result = "";
		// Expects slashes in the date part; input in the dash format fails to parse and yields an
		// empty string.
		SimpleDateFormat base = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat response = new SimpleDateFormat("HH:mm");

		Date parsed = null;
		try {
			parsed = base.parse(dateTime);
			result = response.format(parsed);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
