/*
 * Null and zero-length strings count as empty; whitespace does not.
 */
package com.quamera.ipc.widget.util;

public class HWStringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
