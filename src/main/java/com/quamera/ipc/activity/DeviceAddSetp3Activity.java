/*
 * Reset step of adding a device: tapping resetBtn opens step 4 with APIP 2 and forwards the
 * deviceId and devicePwd received in its own intent, which is the same hand-off step 2 makes for a
 * flashing light. When the screen comes back to the front after Commend.connetWiFiSuccess is set,
 * it finishes itself so the finished flow does not return here.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

public class DeviceAddSetp3Activity extends BaseActivity implements View.OnClickListener{
	
	private TitleBarView sept_title_bar;
	private RelativeLayout resetBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_addsept3);
		initTitleBar();
		initView();
		// Read after the views are set up; they are used only when resetBtn is clicked, after
		// onCreate has returned.
		deviceId = getIntent().getStringExtra("deviceId");
		devicePwd = getIntent().getStringExtra("devicePwd");
	}
	
	private String deviceId,devicePwd;
	@Override
	protected void onResume() {
		super.onResume();
		// Once the connection has succeeded, returning from step 4 closes this screen instead of
		// showing it again.
		if(Commend.connetWiFiSuccess){
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initTitleBar(){
		sept_title_bar = (TitleBarView)findViewById(R.id.sept_title_bar);
		sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		sept_title_bar.setTitleText(R.string.title_resetdevice);
		sept_title_bar.setBtnLeftImage(R.drawable.back);
		sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		//android 4.4及以上版本
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			//状态栏透明化
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			sept_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	public void initView() {
		resetBtn = (RelativeLayout)findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetBtn:
			Intent intent = new Intent(DeviceAddSetp3Activity.this, DeviceAddSetp4Activity.class);
			// Step 4 receives the same APIP value 2 and device extras as from step 2's lignt_on
			// path.
			intent.putExtra("APIP", 2);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("devicePwd", devicePwd);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

}
