/*
 * Collects a Wi-Fi name and password for a camera device, sends them to the device and moves on to
 * DeviceAddSetp5Activity. onCreate reads the device id, password, connType, APIP and modifyWiFi
 * extras, registers this screen as the SDK callback and starts a background query for the networks
 * the device can see. Tapping the right-hand icon of the name field opens a bottom wheel picker,
 * filled from the device's list or, if that is empty, from the phone's own scan. The connect
 * button checks the input and runs ConnectWiFi on a worker thread, which posts a result code to
 * UiHandler; UiHandler closes the loading dialog and then shows a failure toast or opens the next
 * screen.
 */
package com.quamera.ipc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.wheelpicker.StrericWheelAdapter;
import com.quamera.ipc.view.wheelpicker.WheelView;
import com.quamera.ttcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceAddSetp4Activity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,
		OnClickListener {

	private TitleBarView sept_title_bar;

	private EditText wifiNameText;
	private EditText wifipasswordText;

	private RelativeLayout connet_wifi;

	private DoyogAPI doyogApi;

	private UiHandler handler;
	/**
	 * Static reference, assigned in onCreate to the most recently created instance.
	 */
	public static DeviceAddSetp4Activity ste4Instance = null;
	private String deviceId;
	private String devicePwd;
	/**
	 * Read only when APIP is 1. A value outside 1 to 3 leaves the result at 0, so the attempt is
	 * reported as failed.
	 */
	private int connType;
	/**
	 * Picks the path ConnectWiFi takes. 1 and 3 set router info on the device and check the
	 * result; 2 starts smart link. In onCreate, APIP 2 with the phone's Wi-Fi off prompts the user
	 * to open the Wi-Fi settings.
	 */
	private int APIP;
	private WheelView wheelView;

	/**
	 * Array shown in the picker; the wheel index is used directly as an index into it.
	 */
	private String[] wifiNames = new String[0];
	private AlertDialog alertDialog;
	public WifiManager wifiManager;

	/**
	 * Replaced by getWiFiThread once the device has reported up to 30 networks. Unused slots stay
	 * null.
	 */
	volatile DoyogAPI.DeviceWIFIInfo wifilist[] = new DoyogAPI.DeviceWIFIInfo[30];
	/**
	 * Captured on the UI thread when connect is pressed, then read by the ConnectWiFi thread and
	 * by UiHandler when it builds the next intent.
	 */
	String wifiname = "";
	String wifipwd = "";

	/**
	 * Not used here except to pass it on to the next screen unchanged.
	 */
	private int modifyWiFi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_addsept4);
		initTitleBar();
		initView();
		ste4Instance = this;
		Intent i = getIntent();
		deviceId = i.getStringExtra("deviceId");
		devicePwd = i.getStringExtra("devicePwd");
		connType = i.getIntExtra("connType", 0);
		APIP = i.getIntExtra("APIP", 0);
		modifyWiFi = i.getIntExtra("modifyWiFi", 0);
		doyogApi = DoyogAPI.getInstance();
		doyogApi.setSDKCallBak(this);
		handler = new UiHandler();
		
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		boolean wifi_state = wifiManager.isWifiEnabled();
		if (wifi_state) {
			 // startScan only requests a new scan. getScanResults returns whatever results the
			 // system already holds, which may come from an earlier scan or be empty.
			 wifiManager.startScan();
			 List<ScanResult> listScan = wifiManager.getScanResults();
			 ArrayList<String> ssidList = new ArrayList<String>();
			 for (ScanResult scanResult : listScan) {
			 ssidList.add(scanResult.SSID);
			 }
			 // Replaces the initial empty list with SSIDs from the phone's own scan. This is the
			 // fallback list when the device reports none.
			 wifiNames = new String[ssidList.size()];
			 ssidList.toArray(wifiNames);
		}else if(APIP == 2){
			new com.quamera.ipc.widget.AlertDialog(DeviceAddSetp4Activity.this).builder()
			.setMsg(getResources().getString(R.string.please_open_wifi))
			.setNegativeButton(getResources().getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			}).show();
		}
		
		
		wifiNameText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touch = false;
				// Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
				// top, right, bottom).
				Drawable drawableRight = wifiNameText
						.getCompoundDrawables()[2];
				if (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP) {
					// Hit test for the icon. With width 600, right padding 20 and icon width 48,
					// only touches at x > 532 count.
					if (event.getX() > wifiNameText.getWidth()
							- wifiNameText.getPaddingRight()
							- drawableRight.getIntrinsicWidth()) {
						initWiFiNames();
						// If the device has reported no networks, initWiFiNames leaves wifiNames as
						// it was, so the phone's own scan results are used instead. The toast
						// appears only when both lists are empty.
						if (wifiNames.length ==0) {
							ToastMessage(R.string.scan_device_wifi_fail);
						} else {
							showWiFiPicker();
						}
						touch = true;
					}
				}
				// Returning true consumes icon taps so they do not reach the field; any other
				// touch returns false and gets normal EditText handling.
				return touch;
			}
		});		
		// The device query blocks, so it runs off the UI thread and replaces wifilist when done.
		new Thread(new getWiFiThread()).start();
	}

	class getWiFiThread implements Runnable {

		@Override
		public void run() {
			// Fills a fresh local array and publishes it in one assignment to the volatile field,
			// so readers see either the old array or the complete new one.
			DoyogAPI.DeviceWIFIInfo list[] = new DoyogAPI.DeviceWIFIInfo[30];
			doyogApi.DoyogLibGetRouterWIFIInfo(deviceId, list);
			wifilist = list;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves this screen if the app is exiting, the Wi-Fi setup has succeeded or a device
		// Wi-Fi update is pending. Otherwise it registers again as the SDK callback, because a
		// later screen may have taken it over.
		if (Commend.exitApp) {
			finish();
		}
		if(Commend.connetWiFiSuccess){
			finish();
		}else if(Commend.updateDeviceWiFi != null ){
			finish();
		}else{
			doyogApi.setSDKCallBak(this);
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
		// The screen below registers itself again when it resumes, which comes first.
		if (doyogApi.mSelf == this) {
			doyogApi.setSDKCallBak(null);
		}
	}

	private void initTitleBar() {
		sept_title_bar = (TitleBarView) findViewById(R.id.sept_title_bar);
		sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		sept_title_bar.setTitleText(R.string.title_connectwifi);
		sept_title_bar.setBtnLeftImage(R.drawable.back);
		sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(
				this));

		// On KitKat and later the status bar is made translucent, so the title bar is moved down
		// by the status bar height to stay clear of it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusHeight = ScreenUtil
					.getStatusBarHeight(getBaseContext());
			sept_title_bar.setTitleTopMaging(statusHeight);
		}
	}

	public void initView() {
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		connet_wifi = (RelativeLayout) findViewById(R.id.connet_wifi);
		connet_wifi.setOnClickListener(this);
		wifiNameText = (EditText) findViewById(R.id.wifiNameText);
		wifipasswordText = (EditText) findViewById(R.id.wifipasswordText);

	}

	private LoadingDialog LoadingDlg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifiNameText:
			initWiFiNames();
			if (wifiNames.length ==0) {
				ToastMessage(R.string.scan_device_wifi_fail);
			} else {
				showWiFiPicker();
			}
			break;
		// Checks run in this order: an empty name shows a toast; an empty password asks for
		// confirmation before connecting with no password; a password shorter than 8 characters
		// (for example "abc12", 5) shows a toast; anything else connects at once.
		case R.id.connet_wifi:
			wifiname = wifiNameText.getText().toString();
			wifipwd = wifipasswordText.getText().toString();
			if (wifiname == null || "".equals(wifiname)) {
				ToastMessage(R.string.empty_wifiname);
				break;
			}
			if (wifipwd == null|| "".equals(wifipwd)) {
				new com.quamera.ipc.widget.AlertDialog(DeviceAddSetp4Activity.this).builder()
				.setTitle(getResources().getString(R.string.notice))
				.setMsg(getResources().getString(R.string.confirmonpwd))
				.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming runs the same path as a normal connect, with wifipwd left
						// empty.
						LoadingDlg.showDialog();
						new Thread(new ConnectWiFi()).start();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				})
				.show();
				break;
			}
			if(wifipwd.length() < 8){
				ToastMessage(R.string.empty_wifipwdlength);
				break;
			}
			LoadingDlg.showDialog();
			new Thread(new ConnectWiFi()).start();
			break;
		}
	}

	/**
	 * 重组wifi列表
	 */
	private void initWiFiNames() {
		List<String> wifiNameList = new ArrayList<String>();
		for (int i = 0; i < wifilist.length; i++) {
			if(wifilist[i]!=null){
				wifiNameList.add(wifilist[i].SSID);
			}
		}
		// An empty device list leaves wifiNames untouched. A non-empty one replaces the phone's
		// scan list completely, even if the scan held more networks.
		if (wifiNameList.size() > 0) {
			wifiNames = new String[wifiNameList.size()];
			wifiNameList.toArray(wifiNames);
		}
	}

	private void showWiFiPicker() {

		View outerView = LayoutInflater.from(this).inflate(R.layout.pop_menu,
				null);
		wheelView = (WheelView) outerView.findViewById(R.id.timeWheel);
		wheelView.setAdapter(new StrericWheelAdapter(wifiNames));
		// The wheel starts on the first entry and wraps around at both ends.
		wheelView.setCurrentItem(0);
		wheelView.setCyclic(true);
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
		outerView.findViewById(R.id.btnCancel).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				});
		outerView.findViewById(R.id.btnConfirm).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
							// The wheel index maps directly into wifiNames, the same array given to
							// the adapter.
							wifiNameText.setText(wifiNames[wheelView
									.getCurrentItem()]);
						}
					}

				});
		// The dialog is created empty and shown first. Its window is then set to full display
		// width, wrapped height and bottom gravity, and its content is replaced by the inflated
		// wheel layout.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();

		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;

		Window window = alertDialog.getWindow();
		window.setAttributes(params);
		window.setContentView(outerView);
		window.setWindowAnimations(R.style.AnimBottom);
		alertDialog.getWindow().setContentView(outerView);
	}

	class ConnectWiFi implements Runnable {

		@Override
		public void run() {
			// Runs on a worker thread and posts only a message code to the handler. APIP 1 sends 1
			// on result 1 and 2 otherwise; APIP 2 always sends 3, whatever smart link returns;
			// APIP 3 sends 5 on result 1 and 2 otherwise. Any other APIP value sends no message.
			if (APIP == 1) {
				int ret = 0;
				if (connType == 1) {
					ret = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId,
							wifiname, wifipwd);
				} else if (connType == 2) {
					ret = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId,
							wifiname, wifipwd);
				} else if (connType == 3) {
					ret = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId,
							wifiname, wifipwd);
				}
				if (ret ==1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else if (APIP == 2) {
				
				Log.i("DoyogAPI", "StartSmartLink deviceId:"+deviceId+",wifiname:"+ wifiname);
				doyogApi.DoyogLib_StartSmartLink(deviceId, wifiname, wifipwd );
				handler.sendEmptyMessage(3);
			} else if (APIP == 3) {
				int ret = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId,
							wifiname, wifipwd);
				if (ret ==1) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	class UiHandler extends Handler {

		/**
		 * The no-argument constructor binds to the looper of the creating thread. onCreate runs on
		 * the main thread, so messages posted by the workers are handled there.
		 */
		public UiHandler() {
			super();
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case closes the loading dialog first. Case 1 opens step 5 with APIP 1; case 3
			// opens it with playRing 1 and no APIP extra; case 5 opens it with APIP 2. Cases 2 and
			// 4 show failure toasts. All three forward the device id, modifyWiFi and the chosen
			// Wi-Fi name.
			switch (msg.what) {
			
			case 1:
				LoadingDlg.closeDialog();
				Intent intent = new Intent(DeviceAddSetp4Activity.this,
						DeviceAddSetp5Activity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("modifyWiFi", modifyWiFi);
				intent.putExtra("modifyWiFiName", wifiname);
				intent.putExtra("APIP", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 2:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.setting_fail);
				break;
			case 3:
				LoadingDlg.closeDialog();
				Intent intentd = new Intent(DeviceAddSetp4Activity.this,
						DeviceAddSetp5Activity.class);
				intentd.putExtra("deviceId", deviceId);
				intentd.putExtra("modifyWiFi", modifyWiFi);
				intentd.putExtra("modifyWiFiName", wifiname);
				intentd.putExtra("playRing", 1);
				startActivity(intentd);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 4:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.bind_fail);
				break;
			case 5:
				LoadingDlg.closeDialog();
				Intent intent5 = new Intent(DeviceAddSetp4Activity.this,DeviceAddSetp5Activity.class);
				intent5.putExtra("deviceId", deviceId);
				intent5.putExtra("modifyWiFi", modifyWiFi);
				intent5.putExtra("modifyWiFiName", wifiname);
				intent5.putExtra("APIP", 2);
				startActivity(intent5);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Device item, network status and notify-status callbacks only log; video frames are ignored.
	 */
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:"
				+ devAlias);

	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId
				+ ",status:" + status);

	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");

	}

	@Override
	public void GetVideoStreamData(String devId, byte[] stream_data,
			int data_len, int data_type, int frame_seq, int sync_stamp) {
	}

	private AudioTrack audio;
	private boolean AudioPlayOpen = false;

	
	/**
	 * Each call truncates and rewrites Ringing.wav with the whole stream_data array, not just
	 * data_len bytes. Errors are printed and swallowed, and the stream is closed in finally.
	 */
	@Override
	public void GetAudioStreamData(String devId, byte[] stream_data, int data_len ) {
		Log.i("DoyogAPI", "GetAudioStreamData---length:" + data_len);
		FileOutputStream fos = null;
		try {
			File file = new File(Utils.DEVICE_RINGING_PATH+"Ringing.wav");
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			fos.write(stream_data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename,
			int totalbytes, int recvbytes) {
		// The download is marked done only when the received count equals the total; a total of 0
		// with 0 received also counts as done.
		if ((totalbytes == recvbytes)) {
			DownloadManager.getInstance().downloadDone(filename, devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String msg) {
		// Push notifications are passed on to Utils.MessageNotify, with this activity as the
		// context.
		Utils.MessageNotify(this, devId, msg);
	}
}
