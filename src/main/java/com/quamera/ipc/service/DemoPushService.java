package com.quamera.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs in the app's process.
 */
public class DemoPushService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
