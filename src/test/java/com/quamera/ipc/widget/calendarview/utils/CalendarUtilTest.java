/*
 * Checks CalendarUtil's date strings against java.time for today. These are yyyyMMdd for a number
 * of days back, today as an array and as an unpadded year.month.day, and six days back (the first
 * of seven days ending today) in both forms.
 */
package com.quamera.ipc.widget.calendarview.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;

public class CalendarUtilTest {

	@Test
	public void daysBackCrossAMonthsAndAYearsEnd() {
		LocalDate today = LocalDate.now();
		LocalDate lastOfPreviousMonth = today.withDayOfMonth(1).minusDays(1);
		// Going back as many days as today's day of the month lands on the previous month's last
		// day. For example, 15 March 2024 back 15 gives 20240229.
		assertEquals(String.format("%d%02d%02d", lastOfPreviousMonth.getYear(), lastOfPreviousMonth.getMonthValue(),
				lastOfPreviousMonth.getDayOfMonth()), CalendarUtil.getDaysAgoDateStr(today.getDayOfMonth()));
		// Going back the day of the year reaches 31 December of last year. Thirty more days
		// reaches 1 December, since December has 31 days.
		assertEquals((today.getYear() - 1) + "1231", CalendarUtil.getDaysAgoDateStr(today.getDayOfYear()));
		assertEquals((today.getYear() - 1) + "1201", CalendarUtil.getDaysAgoDateStr(today.getDayOfYear() + 30));
	}

	@Test
	public void todayAndTheFirstOfTheSevenDays() {
		LocalDate today = LocalDate.now();
		LocalDate first = today.minusDays(6);
		assertArrayEquals(new int[] {today.getYear(), today.getMonthValue(), today.getDayOfMonth()}, CalendarUtil.getCurrentDate());
		assertEquals(today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth(), CalendarUtil.getCurrentDateStr());
		assertEquals(first.getYear() + "." + first.getMonthValue() + "." + first.getDayOfMonth(), CalendarUtil.getBeforSevenDateStr());
		assertEquals(String.format("%d%02d%02d", first.getYear(), first.getMonthValue(), first.getDayOfMonth()),
				CalendarUtil.getBeforSevenDateCompactStr());
	}
}
