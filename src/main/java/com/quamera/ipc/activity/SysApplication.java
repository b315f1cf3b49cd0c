/*
 * Keeps one lazily created instance that holds each BaseActivity registered in onCreate, in the
 * order they were added. Entries are removed only by closeAllActivitys, which finishes every held
 * activity and then empties the list.
 */
package com.quamera.ipc.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open screens, so that closeAllActivitys() can close them all.
 */
public class SysApplication
{
	private static SysApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance()
	{
		if (instance == null)
		{
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}

	public void closeAllActivitys()
	{
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		activityList.clear();
	}
}
