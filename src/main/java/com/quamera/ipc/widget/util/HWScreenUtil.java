package com.quamera.ipc.widget.util;

import android.content.Context;

public class HWScreenUtil {

	/** The screen's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
