package com.quamera.ipc.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {

	/** Whether the user lets this app show notifications. */
	public static boolean isNotificationEnabled(Context context) {
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}
}
