package com.quamera.ipc.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.quamera.ipc.util.Utils;

/**
 * Receives the push SDK's events; the client id is kept as "geTuiToken", which MainActivity sends
 * when push is switched on.
 */
public class DemoIntentService extends GTIntentService
{
	@Override
	public void onReceiveClientId(Context context, String clientid)
	{
		Utils.setValueToPrefrence(context, "geTuiToken", clientid);
	}
}
