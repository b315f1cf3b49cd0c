package com.quamera.ipc.widget.calendarview.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Today and the days before it, for the cloud recordings' seven selectable days.
 */
public class CalendarUtil {

	/** Today as {year, month (1..12), day}. */
	public static int[] getCurrentDate() {
		Calendar c = Calendar.getInstance();
		return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
	}

	/** Today as yyyy.M.d. */
	public static String getCurrentDateStr() {
		return daysAgo(0, "yyyy.M.d");
	}

	/** Six days ago (the first of the seven selectable days) as yyyy.M.d. */
	public static String getBeforSevenDateStr() {
		return daysAgo(6, "yyyy.M.d");
	}

	/** Six days ago as yyyyMMdd. */
	public static String getBeforSevenDateCompactStr() {
		return daysAgo(6, "yyyyMMdd");
	}

	/** The day that many days before today, as yyyyMMdd. */
	public static String getDaysAgoDateStr(int days) {
		return daysAgo(days, "yyyyMMdd");
	}

	private static String daysAgo(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}
}
