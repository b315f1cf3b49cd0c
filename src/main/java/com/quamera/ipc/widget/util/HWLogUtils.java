/*
 * Sends debug and error messages to Logcat, all under one shared tag.
 */
package com.quamera.ipc.widget.util;

import android.util.Log;

public class HWLogUtils {
	private static final String TAG = "HWLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
