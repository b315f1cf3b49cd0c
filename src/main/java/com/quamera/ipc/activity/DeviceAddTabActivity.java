/*
 * Binds a camera from a typed device ID and password, then sends the user either back or on to the
 * next setup step. A click checks the input, shows a loading dialog and starts checkDeviceStatus
 * on a worker thread. That thread posts its result to UiHandler on the main thread. Message 1
 * carries the bind code in arg1, and message 2 means the device is bound but not yet linked to a
 * network, so setup goes on in DeviceAddSetp2Activity. Results for other screens are stored in
 * static `Commend` fields.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

public class DeviceAddTabActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarView adddevice_title_bar;
	private UiHandler handler;

	private LoadingDialog LoadingDlg;
	
	private RelativeLayout addConfirm_btn;

	private EditText device_id_text;
	private EditText device_pwd_text;

	/**
	 * Never null after onCreate; the worker thread reads both fields after a click has set them.
	 */
	private String deviceId = "";
	private String devicePwd = "";
	
	private DoyogAPI doyogApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adddevice_layout);

		handler = new UiHandler();
		
		initView();
		doyogApi = DoyogAPI.getInstance();

		// A device ID passed in the intent fills the field ahead of time; when there is none, the
		// field is kept as an empty string.
		deviceId = getIntent().getStringExtra("deviceId");
		if(deviceId != null){
			device_id_text.setText(deviceId);
		}else{
			deviceId = "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	private void initTitleBar() {
		adddevice_title_bar = (TitleBarView) findViewById(R.id.adddevice_title_bar);
		adddevice_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		adddevice_title_bar.setTitleText(R.string.addbyetabidtitle);
		adddevice_title_bar.setBtnLeftImage(R.drawable.back);

		adddevice_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			adddevice_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	public void initView() {
		initTitleBar();
		LoadingDlg = new LoadingDialog(DeviceAddTabActivity.this, com.quamera.ttcam.R.layout.dialog_loading);
		addConfirm_btn = (RelativeLayout) findViewById(R.id.addConfirm_btn);
		addConfirm_btn.setOnClickListener(this);

		device_id_text = (EditText) findViewById(R.id.device_id_text);
		device_pwd_text = (EditText) findViewById(R.id.device_pwd_text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addConfirm_btn:
			// Input is trimmed, so a value of only spaces counts as empty and is rejected.
			deviceId = device_id_text.getText().toString().trim();
			devicePwd = device_pwd_text.getText().toString().trim();
			if ("".equals(deviceId) || "".equals(devicePwd)) {
				ToastMessage(R.string.idpwdisempty);
				break;
			} else if (Commend.extistDeviceId.contains(deviceId)) {
				ToastMessage(R.string.device_already_add);
				break;
			}
			LoadingDlg.showDialog();
			new Thread(new checkDeviceStatus()).start();
			break;
		}
	}

	// Binds the device, then checks whether it is already linked to a network
	class checkDeviceStatus extends Thread {
		@Override
		public void run() {
			// The handler treats 1 as bound and -1 as a wrong password, and shows any other value
			// as a failure code.
			int bind = doyogApi.DoyogLibBindDevice("NEW", deviceId, devicePwd);
			
			// The link is checked only after a successful bind. Linked sends message 1 with code
			// 1, which closes the screen; not linked sends message 2.
			if (bind == 1) {
				int Successed = doyogApi.DoyogLibCheckDeviceLinkSuccessed(deviceId);
				if(Successed == 1){
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = bind;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(2);
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = bind;
				handler.sendMessage(msg);
			}

		}
	}

	class UiHandler extends Handler {

		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LoadingDlg.closeDialog();
				int bind = msg.arg1;
				// On success, the device ID is used as its alias too, and addDeviceConnect marks
				// it as already on a network.
				if (bind == 1) {
					ToastMessage(R.string.bind_success);
					Commend.addDeviceId = deviceId;
					Commend.addDeviceAlias = deviceId;
					Commend.addDeviceConnect = true;
					finish();
				} else if (bind == -1) {
					ToastMessage(R.string.add_pwd_error);
				} else {
					// The raw code is added to the failure text, for example "0" for a code of 0.
					ToastMessage(R.string.bind_fail, String.valueOf(bind));
				}
				break;
			case 2:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.bind_success);
				Commend.addDeviceId = deviceId;
				Commend.addDeviceAlias = deviceId;
				
				// Goes on with setup and passes the same credentials with the source "NEW";
				// addDeviceConnect is not set on this path.
				Intent addIntent = new Intent();
				addIntent.setClass(DeviceAddTabActivity.this, DeviceAddSetp2Activity.class);
				addIntent.putExtra("qrcodeFrom", "NEW");
				addIntent.putExtra("deviceId", deviceId);
				addIntent.putExtra("devicePwd", devicePwd);
				startActivity(addIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
				break;
			}
		}
	}

	
}
