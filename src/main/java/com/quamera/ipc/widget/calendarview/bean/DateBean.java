package com.quamera.ipc.widget.calendarview.bean;

/**
 * One day of the calendar.
 */
public class DateBean {
	private int[] solar;

	public DateBean(int year, int month, int day) {
		solar = new int[] { year, month, day };
	}

	/** {year, month (1..12), day} */
	public int[] getSolar() {
		return solar;
	}
}
