/*
 * Stand-in for the push service SDK's PushManager (com.igexin.sdk), which is not served: a plain class
 * with the calls the app makes. initialize starts the app's push service; registerPushIntentService
 * starts the app's GTIntentService with a client id made here once per run, so its onReceiveClientId
 * gets it as from the real service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager
{
	private static PushManager instance;

	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static synchronized PushManager getInstance()
	{
		if (instance == null)
		{
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context, Class<?> userServiceClass)
	{
		context.startService(new Intent(context, userServiceClass));
	}

	public void registerPushIntentService(Context context, Class<?> intentServiceClass)
	{
		Intent intent = new Intent(context, intentServiceClass);
		intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
		context.startService(intent);
	}
}
