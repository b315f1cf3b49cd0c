/*
 * Formats, parses and shifts dates with SimpleDateFormat and Calendar in the JVM default time
 * zone, and reports that zone's offset as text, whole hours or fractional hours. Several methods
 * first pass an instant through getUtcTimeInMillis, which moves it back by the local zone and
 * daylight offsets so that local formatting prints UTC wall-clock time. Parsing returns 0 on
 * failure instead of throwing. No state is shared: each formatting call builds its own formatter.
 */
package com.quamera.ipc.widget.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class HWDateUtil {
	private static final String FORMATER_YYYY_MM_DD = "yyyy-MM-dd";
	private static final String FORMATER_YYYY_MM_DD2 = "yyyyMMdd";
	private static final String FORMATER_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMATER_YYYY_MM_DD_HH_MM_SS2 = "yyyy_MM_dd_HH_mm_ss";
	public static final String FORMATER_HH_MM_SS = "HH:mm:ss";




	/**
	 * Returns 0 if anything throws; otherwise the UTC-shifted current time in seconds.
	 */
	public static int geIntTime() {
		int now_time = 0;
		try {
			long lt = getUtcTimeInMillis(-1).getTime();
			// Seconds, since milliseconds do not fit in an int.
			now_time = (int) (lt / 1000);
		} catch (Exception e) {
		}
		return now_time;
	}

	
	/**
	 * 获取正常格式时间
	 * @param time 秒
	 */
	public static String getStandardFormatTime(long time){


		// 格式化时间
		Date date = new Date(time*1000L);
		// The argument is in seconds and is formatted in the default zone, so 0 in a UTC+8 zone
		// gives "1970-01-01 08:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(date);
	}

	/**
	 * 获取当前时区值
	 */
	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// The raw offset ignores daylight saving; the value is in minutes here.
		int mm = tz.getRawOffset() / (1000 * 60);

		char sep;
		if (mm < 0) {
			sep = '-';
			mm = -mm;
		} else {
			sep = '+';
		}

		// Integer division drops leftover minutes: UTC-5:30 gives -330, then mm 330, hh 5 and the
		// result "-5".
		int hh = mm / 60;
		String strTime = String.valueOf(sep) + Integer.toString(hh);
		return strTime;

	}

	/**
	 * 获取时区
	 */
	public static int getCurrentTimeZoneInt(){
		
		// 获取当前时区
		TimeZone timeZone = TimeZone.getDefault();
		
		// 本地时间距离 utc时间的毫秒数
		int diffMillis = timeZone.getOffset(System.currentTimeMillis());
		// Unlike getRawOffset, getOffset includes daylight saving at this moment; division
		// truncates toward zero, so +5:30 gives 5 and -3:30 gives -3.
		int hourTimeZone = diffMillis / (1000 * 60) / 60;
		return hourTimeZone;
	}

	/**
	 * 获取时区
	 */
	public static float getCurrentTimeZoneFloat(){

		// 获取当前时区
		TimeZone timeZone = TimeZone.getDefault();
		
		// 本地时间距离 utc时间的毫秒数
		int diffMillis = timeZone.getOffset(System.currentTimeMillis());
		// The float cast keeps fractions, so +5:30 gives 5.5.
		float hourTimeZone = (float) diffMillis / (1000 * 60) / 60;
		return hourTimeZone;
	}

	/**
	 * 获取当前时区值
	 */
	public static String getCurrentTimeZoneDescription() {
		TimeZone tz = TimeZone.getDefault();

		return "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT)
				+ " Timezon id :: " + tz.getID();
	}

	/**
	 * 通过 统一 utc 时间(ms 值) 为基柱来获取 utc 毫秒值
	 *
	 * @param time
	 *            ms
	 */
	public static Date getUtcTimeInMillis(long time) {

		Calendar cal = Calendar.getInstance();
		// A negative time means "now", since the calendar keeps its current-time default.
		if (time >= 0) {
			cal.setTimeInMillis(time);
		}
		// Both offsets are read at the chosen instant, so a local 08:00 in UTC+8 becomes an
		// instant that formats locally as 00:00.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
		Date date = new Date(cal.getTimeInMillis());

		return date;
	}

	public static String getUtcTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(getUtcTimeInMillis(-1));
	}

	/**
	 * 通过指定时区的时间戳获取当地时间日期
	 * @param time 指定时区时间戳
	 */
	public static String getMessageStringDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(getUtcTimeInMillis(time));
	}

	public static String getStringDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		// A long boxed to Long is accepted as epoch milliseconds and formatted as the local date,
		// with no UTC shift.
		return sdf.format(time);
	}

	public static String getCurrentDate() {
		long nowDate = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(nowDate));
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(c.getTime());
	}

	public static String getStandardDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(time);
	}

	public static String beforNumDay(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, day);
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
		return sdf.format(c.getTime());
	}

	public static String beforNumberDay(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, day);
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD2);
		return sdf.format(c.getTime());
	}

	public static String getFormatStringDateFromPath(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				FORMATER_YYYY_MM_DD_HH_MM_SS2);
		// Underscores replace spaces and colons in this format.
		return sdf.format(getUtcTimeInMillis(time));
	}

	public static String getFormatStringUTCDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				FORMATER_YYYY_MM_DD_HH_MM_SS);
		return sdf.format(getUtcTimeInMillis(time));
	}

	public static long getUTCTimeMillis(String dateStr) {

		// Returns 0 when parsing fails. It adds the zone's offset on that date, daylight saving
		// included only when it applies then.
		return getTimeMillis(dateStr) != 0 ? (getTimeMillis(dateStr) + TimeZone.getDefault().getOffset(getTimeMillis(dateStr)))
				: 0;
	}

	public static long getStandardTimeMillis(String dateStr) {

		// Same result as getTimeMillis, including 0 on parse failure.
		return getTimeMillis(dateStr) != 0 ?  getTimeMillis(dateStr)  : 0;
	}

	public static long getTimeMillis(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
		Date curDate = null;
		long time = 0;
		try {
			// Parses in the default zone; any ParseException leaves time at 0, which callers
			// cannot tell apart from the epoch.
			curDate = format.parse(dateStr);
			time = curDate.getTime();
		} catch (ParseException e) {
		}
		
		return time;
	}

	public static int getDayFoYear(long millis) {
		Calendar ca = Calendar.getInstance();
		// Day of year in the default zone, starting at 1.
		ca.setTime(new Date(millis));
		return ca.get(Calendar.DAY_OF_YEAR);
	}

	public static int getMinutesByStamp(long time) {
		Calendar cal = Calendar.getInstance();
		if (time >= 0) {
			cal.setTimeInMillis(time);
		}
		// Same shift as getUtcTimeInMillis, so the result is the minute of the UTC day: 09:30
		// local in UTC+8 gives 01:30, which is 90.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
		
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}
	
	public static String getHourStringDate(long timestamp) {
		// No zone is applied; hours wrap modulo 24 and each part is zero-padded, so 3723000 gives
		// "01:01:03".
		long totalSeconds = timestamp / 1000;
		int hour = (int) ((totalSeconds / 60 / 60) % 24);
		int minute = (int) (totalSeconds / 60 % 60);
		int second = (int) (totalSeconds % 60);
		
		return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":"
				+ (second < 10 ? "0" + second : second);
	}

	public static String getCurrentTime(String timeFormat) {
		long nowTime = System.currentTimeMillis();
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(timeFormat);
		Date date = new Date(nowTime);
		return format.format(date);
	}

}
