/*
 * Keeps the process's Application object in a static field so that code without a Context can
 * reach it.
 */
package com.quamera.ipc.exception;

import android.app.Application;

public class CrashApplication extends Application 
{
	private static CrashApplication application;

	public static CrashApplication getApplication()
	{
		return application;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Until this line runs, getApplication returns null.
		application = this;
	}
}
