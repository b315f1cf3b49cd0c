package com.quamera.ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quamera.ipc.StartActivity;

/**
 * What a notification opens: starts StartActivity as the launcher does, which brings the running
 * app to the front (or starts it), and closes.
 */
public class TempActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
