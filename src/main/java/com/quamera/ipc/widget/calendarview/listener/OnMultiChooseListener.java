/*
 * Callback reporting a calendar date's view and whether it became checked.
 */
package com.quamera.ipc.widget.calendarview.listener;

import android.view.View;

import com.quamera.ipc.widget.calendarview.bean.DateBean;

public interface OnMultiChooseListener {

	public void onMultiChoose(View view, DateBean dateBean, boolean isCheck);
}
