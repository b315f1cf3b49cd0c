package com.quamera.ipc.util;

/**
 * Playback times as HH:mm:ss.
 */
public class TimeUtil {

	/** HH:mm:ss of a number of seconds. */
	public static String formatCurTimeSecond(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** HH:mm:ss of the time of day: time and dayStart (the day's 00:00) in epoch seconds. */
	public static String formatCurTime(int time, int dayStart) {
		return formatCurTimeSecond(time - dayStart);
	}
}
