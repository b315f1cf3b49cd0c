/*
 * Checks two time helpers against worked values: TimeUtil turns a second count, or a stamp less
 * its day's start, into zero-padded HH:mm:ss, and HWDateUtil's current seconds and local-to-UTC
 * conversion are compared with its own getUtcTimeInMillis and getTimeMillis.
 */
package com.quamera.ipc.util;

import static org.junit.Assert.assertEquals;

import com.quamera.ipc.widget.util.HWDateUtil;
import java.util.TimeZone;
import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void formatsSecondsAndTheTimeOfDayAsHoursMinutesSeconds() {
		assertEquals("00:00:09", TimeUtil.formatCurTimeSecond(9));
		// 3725 s is one hour (3600) plus two minutes (120) plus five seconds, giving 01:02:05.
		assertEquals("01:02:05", TimeUtil.formatCurTimeSecond(3725));
		int dayStart = 1704067200;
		assertEquals("12:34:56", TimeUtil.formatCurTime(dayStart + 12 * 3600 + 34 * 60 + 56, dayStart));
		// 86399 s past the day's start is the day's last second.
		assertEquals("23:59:59", TimeUtil.formatCurTime(dayStart + 86399, dayStart));
	}

	@Test
	public void theTimelinesDateUtilGivesSecondsAndTheZonesOffsetOnTheDate() {
		// With long arguments this resolves to the double overload, so the third argument lets the
		// two clock reads differ by up to two seconds.
		assertEquals(HWDateUtil.getUtcTimeInMillis(-1).getTime() / 1000, HWDateUtil.geIntTime(), 2);
		TimeZone zone = TimeZone.getDefault();
		// New York is five hours behind UTC in January and four in July under daylight saving,
		// which are the offsets subtracted below.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(HWDateUtil.getTimeMillis("2024-01-15 12:00:00") - 5 * 3600000L, HWDateUtil.getUTCTimeMillis("2024-01-15 12:00:00"));
			assertEquals(HWDateUtil.getTimeMillis("2024-07-15 12:00:00") - 4 * 3600000L, HWDateUtil.getUTCTimeMillis("2024-07-15 12:00:00"));
		} finally {
			// Restoring the default zone keeps the change from reaching later tests in the same
			// JVM.
			TimeZone.setDefault(zone);
		}
	}
}
