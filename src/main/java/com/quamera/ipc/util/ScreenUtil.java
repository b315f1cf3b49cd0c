/*
 * Reads the status bar height from the platform's status_bar_height dimension resource.
 */
package com.quamera.ipc.util;

import android.content.Context;

public class ScreenUtil {

	/** The status bar's height in pixels. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, so the height then falls back to 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
