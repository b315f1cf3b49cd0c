/*
 * Second step of adding a device: it asks whether the device's indicator light is flashing. It
 * forwards the deviceId and devicePwd from its intent either to step 4 with APIP set to 2 when
 * lignt_on is tapped, or to step 3 when lignt_off is tapped. Once Commend.connetWiFiSuccess is
 * set, the screen finishes itself when it comes back to the front, so it is skipped after a
 * successful connection.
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

/**
 *设备绑定界面step2
 */
public class DeviceAddSetp2Activity extends BaseActivity implements View.OnClickListener{
	
	private TitleBarView sept_title_bar;
	private RelativeLayout lignt_off,lignt_on;//lignt_off，是没闪烁或者关指示灯，lignt_on闪烁或者开指示灯

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_addsept2);
		initTitleBar();
		initView();
		// Read after the views are set up; they are used only in onClick, which can run only after
		// onCreate returns.
		deviceId = getIntent().getStringExtra("deviceId");
		devicePwd = getIntent().getStringExtra("devicePwd");
	}
	
	/**
	 * Copied unchanged into whichever next step's intent is built; they are null if the caller
	 * sent no such extras.
	 */
	private String deviceId,devicePwd;
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including when returning from steps 3 or 4, so a connection
		// made further along the flow closes this step too.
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
		sept_title_bar.setTitleText(R.string.title_ready_conn);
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
		lignt_on = (RelativeLayout)findViewById(R.id.lignt_on);
		lignt_off = (RelativeLayout)findViewById(R.id.lignt_off);
		lignt_on.setOnClickListener(this);
		lignt_off.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lignt_on:
			Intent intentd = new Intent(DeviceAddSetp2Activity.this, DeviceAddSetp4Activity.class);
			// Step 3 is not visited on this path, and the same APIP value 2 is sent as from step
			// 3's reset button.
			intentd.putExtra("APIP", 2);
			intentd.putExtra("deviceId", deviceId);
			intentd.putExtra("devicePwd", devicePwd);
			startActivity(intentd);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.lignt_off:
			Intent intent = new Intent(DeviceAddSetp2Activity.this,DeviceAddSetp3Activity.class);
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
