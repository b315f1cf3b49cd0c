package com.quamera.ipc.widget.calendarview.listener;

import android.view.View;
import android.widget.TextView;

import com.quamera.ipc.widget.calendarview.bean.DateBean;

/**
 * Fills a calendar cell view for one date and returns its text views.
 */
public interface CalendarViewAdapter {

	/**
	 * convert view
	 * @param calendarView
	 * @param dateBean date
	 */

	public TextView[] convertView(View calendarView, DateBean dateBean);


}
