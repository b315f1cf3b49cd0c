package com.quamera.ipc.listener;

import android.app.Activity;
import android.view.View;

import com.quamera.ttcam.R;

/**
 * The title bar's back button: closes the screen with the closing slide.
 */
public class TitleLBtnOnclickListener implements View.OnClickListener
{
	private Activity activity;

	public TitleLBtnOnclickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
