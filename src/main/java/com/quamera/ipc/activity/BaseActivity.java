package com.quamera.ipc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.quamera.ttcam.R;

/**
 * The base of the app's screens: registers each with SysApplication and gives them short messages
 * and the closing slide.
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	public void ToastMessage(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	// The string with extra after it, e.g. a failure code.
	public void ToastMessage(int resId, String extra)
	{
		Toast.makeText(this, getString(resId) + extra, Toast.LENGTH_SHORT).show();
	}

	public void activityfinish()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
