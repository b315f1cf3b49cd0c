package com.quamera.ipc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void formatsSecondsAndTheTimeOfDayAsHoursMinutesSeconds() {
		assertEquals("00:00:09", TimeUtil.formatCurTimeSecond(9));
		assertEquals("01:02:05", TimeUtil.formatCurTimeSecond(3725));
		int dayStart = 1704067200;
		assertEquals("12:34:56", TimeUtil.formatCurTime(dayStart + 12 * 3600 + 34 * 60 + 56, dayStart));
		assertEquals("23:59:59", TimeUtil.formatCurTime(dayStart + 86399, dayStart));
	}
}
