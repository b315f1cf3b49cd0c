/*
 * Callback reporting the view and date chosen in single-choice mode.
 */
package com.quamera.ipc.widget.calendarview.listener;

import android.view.View;

import com.quamera.ipc.widget.calendarview.bean.DateBean;

public interface OnSingleChooseListener {

    public void onSingleChoose(View view, DateBean dateBean);
}
