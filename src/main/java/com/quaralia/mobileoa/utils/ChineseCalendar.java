package com.quaralia.mobileoa.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历（表格法，1900-2100）与二十四节气（太阳视黄经）
 */
public class ChineseCalendar {

	/** 1900-2100 每年：低4位闰月月份，第5-16位各月大小（1为30天），第17位闰月大小 */
	private static final int[] LUNAR_INFO = { 0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554,
			0x056a0, 0x09ad0, 0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2,
			0x095b0, 0x14977, 0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2,
			0x04970, 0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, 0x06ca0,
			0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, 0x0aea6, 0x0ab50,
			0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, 0x096d0, 0x04dd5, 0x04ad0,
			0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, 0x095b0, 0x049b0, 0x0a974, 0x0a4b0,
			0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50,
			0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0,
			0x0abb7, 0x025d0, 0x092d0, 0x0cab5, 0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0,
			0x15176, 0x052b0, 0x0a930, 0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260,
			0x0ea65, 0x0d530, 0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520,
			0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, 0x092e0,
			0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, 0x052d0, 0x0a9b8,
			0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, 0x0b273, 0x06930, 0x07337,
			0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, 0x0e968, 0x0d520, 0x0daa0, 0x16aa6,
			0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, 0x0d520 };

	private static final String[] TERM_NAMES = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
			"小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };

	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };

	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private final int year;
	private final int month;
	private final int day;
	private int lunarMonth;
	private int lunarDay;
	private boolean leapMonth;

	/**
	 * @param date yyyyMMdd 或 yyyy-MM-dd
	 */
	public ChineseCalendar(String date) {
		String d = date.replace("-", "");
		year = Integer.parseInt(d.substring(0, 4));
		month = Integer.parseInt(d.substring(4, 6));
		day = Integer.parseInt(d.substring(6, 8));
		toLunar();
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		return leapMonth(y) == 0 ? 0 : ((LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29);
	}

	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			sum += (LUNAR_INFO[y - 1900] & i) != 0 ? 1 : 0;
		}
		return sum + leapDays(y);
	}

	private static long utcMillis(int y, int m, int d) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis();
	}

	/** 从农历1900年正月初一（公历1900-01-31）起逐年逐月扣减 */
	private void toLunar() {
		int offset = (int) ((utcMillis(year, month, day) - utcMillis(1900, 1, 31)) / 86400000L);
		int y = 1900;
		int temp = 0;
		for (; y < 2101 && offset > 0; y++) {
			temp = yearDays(y);
			offset -= temp;
		}
		if (offset < 0) {
			offset += temp;
			y--;
		}
		int leap = leapMonth(y);
		boolean isLeap = false;
		int m = 1;
		for (; m < 13 && offset > 0; m++) {
			if (leap > 0 && m == leap + 1 && !isLeap) {
				--m;
				isLeap = true;
				temp = leapDays(y);
			} else {
				temp = monthDays(y, m);
			}
			if (isLeap && m == leap + 1) {
				isLeap = false;
			}
			offset -= temp;
		}
		if (offset == 0 && leap > 0 && m == leap + 1) {
			if (isLeap) {
				isLeap = false;
			} else {
				isLeap = true;
				--m;
			}
		}
		if (offset < 0) {
			offset += temp;
			--m;
		}
		lunarMonth = m;
		lunarDay = offset + 1;
		leapMonth = isLeap;
	}

	/** 第n个节气（0为小寒）在当年的公历日期（东八区）：太阳视黄经到达285°+15°n的时刻 */
	private static int termDay(int y, int n) {
		double jd = utcMillis(y, 1, 6) / 86400000.0 + 2440587.5 + 15.2 * n;
		for (int i = 0; i < 5; i++) {
			jd += (((285 + 15 * n - sunLongitude(jd)) % 360 + 540) % 360 - 180) / 360 * 365.2422;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis((long) ((jd - 2440587.5) * 86400000.0));
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** 儒略日jd时太阳的视黄经（度，未取模；低精度公式，误差约0.01°） */
	private static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		return 280.46646 + 36000.76983 * t + 0.0003032 * t * t + c - 0.00569
				- 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
	}

	/**
	 * @return 节气名，不是节气当天返回""
	 */
	public String getSolarTerm() {
		if (day == termDay(year, (month - 1) * 2)) {
			return TERM_NAMES[(month - 1) * 2];
		}
		if (day == termDay(year, (month - 1) * 2 + 1)) {
			return TERM_NAMES[(month - 1) * 2 + 1];
		}
		return "";
	}

	/**
	 * @return "初一".."三十"
	 */
	public String getChineseDay() {
		if (lunarDay == 10) {
			return "初十";
		} else if (lunarDay == 20) {
			return "二十";
		} else if (lunarDay == 30) {
			return "三十";
		}
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[lunarDay % 10 - 1];
	}

	/**
	 * @return 月名加日名，如"正月初一"，闰月前加"闰"
	 */
	public String getChineseMonthDay() {
		return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + getChineseDay();
	}

}
