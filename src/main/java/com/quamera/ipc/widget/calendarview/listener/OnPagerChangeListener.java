/*
 * Callback receiving the date array when the calendar page changes.
 */
package com.quamera.ipc.widget.calendarview.listener;

public interface OnPagerChangeListener {

	public void onPagerChanged(int[] date);
}
