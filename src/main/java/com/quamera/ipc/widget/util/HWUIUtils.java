package com.quamera.ipc.widget.util;

import android.content.res.Resources;

public class HWUIUtils {

	/** dp to pixels on this screen. */
	public static int dip2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
