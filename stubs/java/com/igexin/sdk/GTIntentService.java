/*
 * Stand-in for the push service SDK's GTIntentService (com.igexin.sdk), which is not served: an
 * IntentService that hands the client id PushManager's stand-in starts it with to onReceiveClientId.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService
{
	static final String EXTRA_CLIENT_ID = "clientId";

	public GTIntentService()
	{
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
		if (clientId != null)
		{
			onReceiveClientId(this, clientId);
		}
	}

	public abstract void onReceiveClientId(Context context, String clientId);
}
