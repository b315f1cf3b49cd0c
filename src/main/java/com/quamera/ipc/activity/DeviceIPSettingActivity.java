/*
 * Shows one camera's settings screen and sends each change to the device through the device SDK.
 * onCreate reads the device id, alias and AP-mode flag from the intent, registers this screen as
 * the SDK callback and starts GetSettingInfoThread. That thread stores the settings, card status,
 * card sizes, firmware version, router Wi-Fi and update flag in fields, then posts message 1 so
 * UiHandler can fill the views and attach the switch listeners. Each user action runs its blocking
 * SDK call on a new worker thread, which posts a numbered message whose arg1 holds the result;
 * worker results reach the views only through that handler. Card status pushes from the SDK arrive
 * in RespDeviceNotifyStatus and refresh the card label through message 6.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ipc.widget.AlertEditDialog;
import com.quamera.ttcam.R;

/**
 * 网络摄像机设置界面
 */
public class DeviceIPSettingActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {

	/**
	 * Log tag shared by the log line of every SDK call and callback in this screen.
	 */
	private static final String DOYOG_TAG = "DoyogAPI";

	private TitleBarView setting_title_bar;
	private LoadingDialog LoadingDlg;
	private RelativeLayout device_cloudsave_layout, device_wifi_layout,
			device_sdcard_layout, device_version_layout, device_slip_layout,
			device_name_layout, device_unbind_layout,
			device_modifypwd_layout,device_restart_layout,
			device_reset_layout,video_card_layout;
	private TextView device_version_text, device_sdcard_text, device_wifi_text,
			device_name_text, device_slip_text;

	/**
	 * In setSwitchThread and the result messages, these three switches map to codes 11, 12 and 13
	 * in this order.
	 */
	private UISwitchButton worklightSwitch, switch_activecheck,switch_opeanCloud; // 指示灯
	private UiHandler handler;

	private DoyogAPI doyogAPI;
	private String deviceId, deviceAlias;
	/**
	 * Holds the last SDK result written by whichever worker ran most recently, since several
	 * workers write it; the handler reads msg.arg1 rather than this field.
	 */
	private int apiResult;
	private CurSettingValue curSettingValue;
	/**
	 * Card total and free sizes, parsed from the "total=" and "free=" entries of the card space
	 * string. They stay 0 until parsed and keep their old value when an entry fails to parse.
	 */
	private Long totalR = new Long(0), freeR = new Long(0);
	/**
	 * RespDeviceNotifyStatus can also store -1 here; the labels show -1 the same way as status 2,
	 * since it is neither 0 nor 1.
	 */
	private int sdcardStatus = 0; // 存储卡状态 0没卡，1正常，2不可用
	private String curWifi = "", newName;
	private String deviceVersion = "";
	/**
	 * Filled in place by the SDK with router Wi-Fi entries. Only entry 0 is shown, as the current
	 * network, and only when it is non-null.
	 */
	private DoyogAPI.DeviceWIFIInfo[] wifilist = new DoyogAPI.DeviceWIFIInfo[30];

	private boolean initWorkLightCheck = true;
	private boolean initActiveCheck = true;
	private boolean switchRevert = false; // 开关设置失败回退中，此时的变化不发送到设备
	private boolean isSlip = false;// 当前图像是否已翻转180度
	/**
	 * A value of 1 hides the password, unbind, cloud, card and reset rows in onCreate, and onClick
	 * then blocks rename and firmware update.
	 */
	private int isApSetting = 0; // 是否处于ApSetting 标示
	/**
	 * Set only when the SDK reports new version value 1. It decides between the update dialog and
	 * a toast, and whether the red dot is shown.
	 */
	private boolean haveUpdate=false;
	private RelativeLayout redcicle;

	/**
	 * Being static, this keeps its value across screen instances. Message 1 sets it from the
	 * loaded rec_mode ("" for a mode other than 1 or 2), and it is passed to the card screen as-is.
	 */
	public static String curRecMode="";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance being destroyed never clears a newer one.
	 */
	public static DeviceIPSettingActivity apSetiingInstance; // 当前实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceip_setting);
		apSetiingInstance = this;
		doyogAPI = DoyogAPI.getInstance();
		// Registering here routes card notifications, download progress and push messages from the
		// SDK to this screen's callback methods.
		doyogAPI.setSDKCallBak(this);
		deviceId = getIntent().getStringExtra("deviceId");
		deviceAlias = getIntent().getStringExtra("deviceAlias");
		isApSetting = getIntent().getIntExtra("isApSetting", 0);
		initView();
		// The handler must exist before the loading thread starts, because that thread posts
		// message 1 or 2 to it; either message closes the loading dialog shown next.
		handler = new UiHandler();
		curSettingValue = new CurSettingValue();
		LoadingDlg.showDialog();
		new Thread(new GetSettingInfoThread()).start();

		if (isApSetting == 1) { // APSetting模式 进入，界面要作相关变更
			// AP mode hides these rows here; the rename and firmware rows stay visible but do
			// nothing when tapped.
			device_modifypwd_layout.setVisibility(View.GONE);
			device_unbind_layout.setVisibility(View.GONE);
			LinearLayout cloudLay=(LinearLayout)findViewById(R.id.deviceSetting_layout6);
			cloudLay.setVisibility(View.GONE);
			LinearLayout cardLay=(LinearLayout)findViewById(R.id.deviceSetting_layout1);
			cardLay.setVisibility(View.GONE);
			device_reset_layout.setVisibility(View.GONE);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on every resume takes the callback back from any screen that set its
		// own while this one was hidden.
		doyogAPI.setSDKCallBak(this);
	
		// Acts as a one-shot hand-off: the new Wi-Fi name is shown once and then cleared, so later
		// resumes keep the label as it is.
		if(Commend.updateDeviceWiFi!=null){
			device_wifi_text.setText(Commend.updateDeviceWiFi);
			Commend.updateDeviceWiFi=null;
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
		if (doyogAPI.mSelf == this) {
			doyogAPI.setSDKCallBak(null);
		}
		if (apSetiingInstance == this) {
			apSetiingInstance = null;
		}
	}

	private void initTitleBar() {
		setting_title_bar = (TitleBarView) findViewById(R.id.setting_title_bar);
		setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		setting_title_bar.setTitleText(R.string.title_device_setting);
		setting_title_bar.setBtnLeftImage(R.drawable.back);
		setting_title_bar
				.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		// From API 19 on, the status bar is translucent and content draws beneath it, so the title
		// bar is moved down by the status bar height.
		if (Build.VERSION.SDK_INT >= 19) { // 解决沉屏式
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			setting_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	// 初始化页面控件
	public void initView() {
		// Creates the loading dialog that onCreate shows right after this call, so initView must
		// run before that call.
		initTitleBar();
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		video_card_layout = (RelativeLayout) findViewById(R.id.video_card_layout);
		video_card_layout.setOnClickListener(this);
		device_cloudsave_layout = (RelativeLayout) findViewById(R.id.device_cloudsave_layout);
		device_cloudsave_layout.setOnClickListener(this);
		device_wifi_layout = (RelativeLayout) findViewById(R.id.device_wifi_layout);
		device_wifi_layout.setOnClickListener(this);
		device_sdcard_layout = (RelativeLayout) findViewById(R.id.device_sdcard_layout);
		device_sdcard_layout.setOnClickListener(this);
		device_version_layout = (RelativeLayout) findViewById(R.id.device_version_layout);
		device_version_layout.setOnClickListener(this);
		device_slip_layout = (RelativeLayout) findViewById(R.id.device_slip_layout);
		device_slip_layout.setOnClickListener(this);

		device_version_text = (TextView) findViewById(R.id.device_version_text);
		device_sdcard_text = (TextView) findViewById(R.id.device_sdcard_text);
		device_wifi_text = (TextView) findViewById(R.id.device_wifi_text);
		worklightSwitch = (UISwitchButton) findViewById(R.id.switch_worklignt);// 指示灯开关
		switch_activecheck = (UISwitchButton) findViewById(R.id.switch_activecheck);// 移动侦测开关

		device_name_text = (TextView) findViewById(R.id.device_name_text);
		// deviceAlias is read from the intent before initView runs, so the label starts with the
		// alias the caller passed in.
		device_name_text.setText(deviceAlias);
		device_name_layout = (RelativeLayout) findViewById(R.id.device_name_layout);
		device_name_layout.setOnClickListener(this);
		device_unbind_layout = (RelativeLayout) findViewById(R.id.device_unbind_layout);
		device_unbind_layout.setOnClickListener(this);
		device_modifypwd_layout = (RelativeLayout) findViewById(R.id.device_modifypwd_layout);
		device_modifypwd_layout.setOnClickListener(this);
		device_slip_text = (TextView) findViewById(R.id.device_slip_text);
		device_restart_layout=(RelativeLayout) findViewById(R.id.device_restart_layout);
		device_restart_layout.setOnClickListener(this);
		device_reset_layout=(RelativeLayout) findViewById(R.id.device_reset_layout);
		device_reset_layout.setOnClickListener(this);
		redcicle=(RelativeLayout) findViewById(R.id.redcicle);
		switch_opeanCloud=(UISwitchButton) findViewById(R.id.switch_opeanCloud);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_sdcard_layout: // 存储卡管理
			// The card screen opens only for status 1. With no card or an unusable card, the tap
			// does nothing. The screen receives the parsed sizes and the current recording mode
			// text.
			if (sdcardStatus == 1) {
				Intent sdcardIntent = new Intent(this, DeviceSDcardActivity.class);
				sdcardIntent.putExtra("deviceId", deviceId);
				sdcardIntent.putExtra("totalR", totalR);
				sdcardIntent.putExtra("freeR", freeR);
				sdcardIntent.putExtra("curRecMode", curRecMode);
				startActivity(sdcardIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;

		case R.id.device_version_layout: // 固件升级
			// Not available in AP mode. Otherwise, haveUpdate chooses between a confirm dialog,
			// which starts deviceUpdateThread and gets its result as message 9, and a plain toast.
			if(isApSetting==0){
				if(haveUpdate){
					new AlertDialog(this)
					.builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.device_update))
					.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadingDlg.showDialog();
							new Thread(new deviceUpdateThread()).start();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();	
				}else{
					ToastMessage(R.string.device_new_now);
				}
			}
			break;

		case R.id.device_name_layout: // 设备改名	
			// Not available in AP mode. The dialog opens with the current alias, and confirming
			// passes the edited text to renameThread, whose result comes back as message 4.
			if(isApSetting==0){
				final AlertEditDialog editDialog = new AlertEditDialog(this);
				editDialog
						.builder()
						.setTitle(
								getResources().getString(
										R.string.setting_deviceName))
						.setMsg(deviceAlias)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LoadingDlg.showDialog();
										new Thread(new renameThread(editDialog
												.getMsg())).start();
										editDialog.dismiss();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
			}
			break;

		case R.id.device_modifypwd_layout: // 修改密码
			Intent pwdIntent = new Intent(this, DeviceModifyPwdActivity.class);
			pwdIntent.putExtra("deviceId", deviceId);
			startActivity(pwdIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		case R.id.video_card_layout:
			Intent qrcodeIntent = new Intent(this, DeviceQrcodeActivity.class);
			qrcodeIntent.putExtra("deviceId", deviceId);
			startActivity(qrcodeIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_cloudsave_layout:// 云存储
			Intent cloudIntent = new Intent(this, PlayerCloundActivity.class);
			cloudIntent.putExtra("deviceId", deviceId);
			startActivity(cloudIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		case R.id.device_wifi_layout: // WIFI设置
				Intent intent = new Intent(this, DeviceAddSetp4Activity.class);	
				// APIP is 3 for any mode other than 1, and 1 in AP mode. modifyWiFi is added only
				// when isApSetting is 0, so a value of 2 gives APIP 3 without modifyWiFi.
				if(isApSetting!=1){
					intent.putExtra("APIP", 3);//默认IP
				}else{
					intent.putExtra("APIP", 1);//信息AP
				}
				intent.putExtra("connType", 3); // wifi
				intent.putExtra("deviceId", deviceId);
				if(isApSetting==0){
					intent.putExtra("modifyWiFi", 1);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			break;

		case R.id.device_slip_layout: // 翻转是图像翻转
			// The flip runs without a confirmation. slipViewThread picks the new rotation from
			// isSlip and reports it as message 7.
			LoadingDlg.showDialog();
			new Thread(new slipViewThread()).start();
			break;
		case R.id.device_restart_layout: // 设备重启
			// A reboot result of 1, handled in message 8, returns DEVICE_RESTART_RESULT to the
			// caller and closes this screen.
			new AlertDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.notice))
			.setMsg(getResources().getString(R.string.restart_desc))
			.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					new Thread(new restartThread()).start();
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
			
		case R.id.device_reset_layout: // 设备还原出厂设置
			// The factory reset result arrives as message 10. A success shows a dialog, and the
			// screen stays open.
			new AlertDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.notice))
			.setMsg(getResources().getString(R.string.device_reset_tips))
			.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					new Thread(new deviceResetThread()).start();
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		case R.id.device_unbind_layout: // 解除绑定
			// A successful unbind, handled in message 3, returns the device id to the caller and
			// closes this screen.
			new AlertDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.notice))
			.setMsg(getResources().getString(R.string.unbind_desc))
			.setPositiveButton(getResources().getString(R.string.unbind), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					new Thread(new unbindThread()).start();
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		default:
			break;
		}
	}

	// 解绑设备
	class unbindThread extends Thread {
		@Override
		public void run() {
			// Runs the blocking unbind call off the UI thread. The log and the handler both treat
			// a result of 1 as success.
			apiResult = doyogAPI.DoyogLibUnBindDevice(deviceId);
			Log.i(DOYOG_TAG, "解除绑定 result：" + (apiResult == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = apiResult;
			handler.sendMessage(msg);
		}

	}

	// 修改设备别名
	class renameThread extends Thread {
		private String name;

		public renameThread(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			// newName is stored before the call because message 4 reads this field, not the
			// message, to update the label and the alias map.
			newName = name;
			apiResult = doyogAPI.DoyogLibSetDeviceAlias(name, deviceId);
			Log.i(DOYOG_TAG, "修改别名 result：" + (apiResult == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = apiResult;
			handler.sendMessage(msg);
		}

	}

	// 设备云台翻转
	class slipViewThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 7;
			int result;
			// A flipped image sends 1 and an upright one sends 3. arg2 records the value sent, so
			// message 7 can set isSlip to match. Example: isSlip false sends 3, and on success
			// isSlip becomes true with the 180 label.
			if (isSlip) {
				result = doyogAPI.DoyogLibSetDeviceRotate(1, deviceId);
				msg.arg2 = 1;
			} else {
				result = doyogAPI.DoyogLibSetDeviceRotate(3, deviceId);
				msg.arg2 = 3;
			}
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	// 机器重启
	class restartThread extends Thread {
		@Override
		public void run() {
			apiResult = doyogAPI.DoyogLibRebootDevice(deviceId);
			Log.i(DOYOG_TAG, "设备重启 result：" + (apiResult == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 8;
			msg.arg1 = apiResult;
			handler.sendMessage(msg);
		}

	}

	// 格式化设备sdcard
	class FormatSDcardThread extends Thread {
		@Override
		public void run() {
			// After the format call returns 1, the loop polls card status once a second until it
			// reads 1 or 11 polls have passed, so it waits about 11 seconds at most. Message 5
			// carries the format result, not the final poll status.
			int result = doyogAPI.DoyogLibFormatCard(deviceId);
			int i = 0;
			if (result == 1) {
				int formatStatus;
				// 最多轮询11次，等待存储卡状态恢复正常
				do {
					i++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interruption is only logged, and polling goes on.
						e.printStackTrace();
					}
					formatStatus = doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
				} while (formatStatus != 1 && i != 11);
			}
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	// 获取设备状态信息
	class GetSettingInfoThread extends Thread {
		@Override
		public void run() {
			// Fills curSettingValue in place. All the other queries run only when this returns 1;
			// otherwise message 2 reports the failure.
			apiResult = doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue,
					deviceId);
			Log.i(DOYOG_TAG,
					"获取设备设置信息 result："
							+ (apiResult == 1 ? "成功" : "失败"));
			if (apiResult == 1) {
				Log.i(DOYOG_TAG, "获取设备设置信息 ：" + curSettingValue.toString());
				sdcardStatus = doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
				Log.i(DOYOG_TAG, "获取存储卡状态：sdcardStatus:" + sdcardStatus);
				String sdStr = doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId);
				if (!"".equals(sdStr)) {
					// Example: "total=1000,free=500" sets totalR to 1000 and freeR to 500. Empty
					// entries and unknown keys are skipped. An entry without '=' or with a
					// non-numeric value throws inside the try, and the old value stays.
					String[] strs = sdStr.split(",");
					
					for (String str : strs) {
						if (!"".equals(str)) {
							String[] keyValue = str.split("=");
							try {
								if ("total".equals(keyValue[0])) {
									totalR = Long.valueOf(keyValue[1]);
								} else if ("free".equals(keyValue[0])) {
									freeR = Long.valueOf(keyValue[1]);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				Log.i(DOYOG_TAG, "获取存储卡信息：" + sdStr + "总容量:"
						+ String.valueOf(totalR) + ",剩余容量:"
						+ String.valueOf(freeR));
				deviceVersion = doyogAPI.DoyogLibGetDeviceVersion(deviceId);
				Log.i(DOYOG_TAG, "获取当前固件版本:" + deviceVersion);
				// The return value is not read. The handler guards against entry 0 being null.
				doyogAPI.DoyogLibGetRouterWIFIInfo(deviceId, wifilist);
				int newVersion=doyogAPI.DoyogLibGetDeviceNewVersion(deviceId);
				Log.i(DOYOG_TAG, "获取是否有新版本:" + newVersion);
				// Any value other than 1 leaves haveUpdate as it was.
				if(newVersion==1){
					haveUpdate=true;
				}
				// Every field above is set before message 1 is posted, and the handler reads them
				// only when that message arrives.
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 设备升级
	 */
	class deviceUpdateThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 9;
			// The result arrives as message 9. A success shows an information dialog, and the
			// screen stays open.
			msg.arg1 =doyogAPI.DoyogLibUpdateDeviceFireware(deviceId);
			handler.sendMessage(msg);
		}

	}
	
	// 开关设置：11 指示灯，12 动态侦测，13 云存储；onOff 1 开启，0 关闭
	class setSwitchThread extends Thread {
		/**
		 * what doubles as the message code. Any value other than 11 or 12 goes to the cloud
		 * storage call.
		 */
		private int what, onOff;

		public setSwitchThread(int what, int onOff) {
			this.what = what;
			this.onOff = onOff;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = what;
			// arg2 keeps the requested state, so on failure the handler can set the switch to the
			// opposite of what was asked.
			msg.arg2 = onOff;
			if (what == 11) {
				msg.arg1 = doyogAPI.DoyogLibSetWorkLight(onOff, deviceId);
				Log.i(DOYOG_TAG, (onOff == 1 ? "开启" : "关闭") + "指示灯:" + (msg.arg1 == 1 ? "成功" : "失败"));
			} else if (what == 12) {
				msg.arg1 = doyogAPI.DoyogLibSetMotionDetectionOnOff(onOff, deviceId);
				Log.i(DOYOG_TAG, (onOff == 1 ? "开启" : "关闭") + "移动侦测:" + (msg.arg1 == 1 ? "成功" : "失败"));
			} else {
				msg.arg1 = doyogAPI.DoyogLibSetCloudStatus(onOff, deviceId);
				Log.i(DOYOG_TAG, (onOff == 1 ? "开启" : "关闭") + "云存储:" + (msg.arg1 == 1 ? "成功" : "失败"));
			}
			handler.sendMessage(msg);
		}
	}

	class deviceResetThread extends Thread{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 10;
			// The result arrives as message 10. A success shows a dialog, and the screen stays
			// open.
			msg.arg1 =doyogAPI.DoyogLibRestoreDevice(deviceId);
			handler.sendMessage(msg);
		}

	}

	// ui更新
	class UiHandler extends Handler {
		/**
		 * It is built in onCreate on the main thread, so this constructor binds to that thread's
		 * looper and handleMessage runs on the UI thread.
		 */
		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 settings loaded, 2 loading failed, 3 unbind, 4 rename, 5 card
			// format, 6 card status refresh, 7 image flip, 8 reboot, 9 firmware update, 10 factory
			// reset, 11/12/13 work light, motion detection and cloud switch. arg1 carries the SDK
			// result, and for 7 and 11-13 arg2 carries the value that was sent.
			switch (msg.what) {
			case 1: // 成功获取到当前状态信息
				LoadingDlg.closeDialog();
				device_version_text.setText(deviceVersion);
				// Example: freeR 2097152 gives 2097152 / 1024 / 1024 = 2, so the label reads the
				// Rest text plus "2M". Integer division drops the remainder, so values below
				// 1048576 show 0M.
				if (sdcardStatus == 0)
					device_sdcard_text
							.setText(R.string.sdcard_status0);
				else if (sdcardStatus == 1)
					device_sdcard_text.setText(
							getResources().getString(R.string.Rest) + (freeR / 1024 / 1024) + "M");
				else
					device_sdcard_text
							.setText(R.string.sdcard_status2);
				// Only rotate value 3 marks the image as flipped. Any other value leaves isSlip
				// false and the label as the layout set it.
				if (curSettingValue.rotate_OnOff == 3) {// 设置云台翻转
					isSlip = true;
					device_slip_text.setText(getResources().getString(
							R.string.setting_slip_180));
				}
				if (curSettingValue.rec_mode==1) {// 录像模式
					curRecMode = getResources().getString(
							R.string.rec_mode1);
				} else if (curSettingValue.rec_mode ==2) {
					curRecMode= getResources().getString(
							R.string.rec_mode2);
				} else {
					curRecMode = "";
				}
				if (wifilist[0] != null) {// 当前路由器wifi
					device_wifi_text.setText(wifilist[0].SSID);
				}
			
				// Work light and cloud count as on only for value 1, while motion detection counts
				// as on for any value above 0. The states are set before the listeners below are
				// attached, so loading them sends nothing to the device.
				if (curSettingValue.WorkLight_OnOff==1) {// 指示灯开关
					worklightSwitch.setChecked(true);
				} else {
					worklightSwitch.setChecked(false);
				}
				if (curSettingValue.motiondetect<=0) {// 动态侦测开关
					switch_activecheck.setChecked(false);
				} else {
					switch_activecheck.setChecked(true);
				}
				
				if (curSettingValue.cloud_OnOff==1) {//云存储
					switch_opeanCloud.setChecked(true);
				} else {
					switch_opeanCloud.setChecked(false);
				}

				// 指示灯开关监听事件
				// Each switch change is sent off the UI thread, and its result comes back as message
				// 11, 12 or 13. Setting a switch back there (switchRevert) sends nothing.
				worklightSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (!switchRevert) {
									new setSwitchThread(11, isChecked ? 1 : 0).start();
								}
							}
						});
				// 动态监测开关监听事件
				switch_activecheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (!switchRevert) {
									new setSwitchThread(12, isChecked ? 1 : 0).start();
								}
							}
						});

				// 打开云存储开关监听事件
				switch_opeanCloud
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						if (!switchRevert) {
							new setSwitchThread(13, isChecked ? 1 : 0).start();
						}
					}
				});
				
		// The red dot on the firmware row appears only when the loading thread found an update.
		if(haveUpdate){
		 redcicle.setVisibility(View.VISIBLE);
		}
				break;
			case 2: // 获取设置信息失败
				// Switch listeners are attached only in message 1, so after this failure, toggling
				// a switch sends nothing.
				LoadingDlg.closeDialog();
				ToastMessage(R.string.getSettingInfo_fail);
				break;
			case 3: // 解绑完成后
				LoadingDlg.closeDialog();
				if (msg.arg1 == 1) {
					ToastMessage(R.string.unbind_success);
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("unbind_deviceId", deviceId);
					resultIntent.putExtras(bundle);
					// The caller receives DEVICE_UNBIND_RESULT with the unbound device id under
					// "unbind_deviceId". DEVICE_RESTART_RESULT is used after a reboot.
					setResult(MainActivity.DEVICE_UNBIND_RESULT, resultIntent);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					ToastMessage(R.string.unbind_fail);
				}
				break;
			case 4: // 重命名完成后
				LoadingDlg.closeDialog();
				// On success, it updates the label, deviceAlias (so the next rename dialog starts
				// with the new name) and the Commend.renameDevice map keyed by device id.
				if (msg.arg1 == 1) {
					ToastMessage(R.string.modify_success);
					device_name_text.setText(newName);
					deviceAlias = newName;
					Commend.renameDevice.put(deviceId, newName);// 将新改名后的命名存入
				} else {
					ToastMessage(R.string.modify_fail);
				}
				break;
			case 5: // 格式化sdcard完成后
				LoadingDlg.closeDialog();
				if (msg.arg1 == 1) {
					ToastMessage(R.string.sccard_format_success);
					device_sdcard_text.setText(getResources().getString(R.string.Rest)
							+(totalR / 1024 / 1024) + "M");
				} else {
					ToastMessage(R.string.sccard_format_fail);
				}
				break;
			case 6: // 更新存储卡状态显示
				// Posted by RespDeviceNotifyStatus for status -1 or 0 and by GetSDCardInfoThread
				// after status 1. Example: status -1 is neither 0 nor 1, so the label shows
				// sdcard_status2.
				if (sdcardStatus == 0)
					device_sdcard_text
							.setText(R.string.sdcard_status0);
				else if (sdcardStatus == 1)
					device_sdcard_text.setText(
							getResources().getString(R.string.Rest) + (freeR / 1024 / 1024) + "M");
				else
					device_sdcard_text
							.setText(R.string.sdcard_status2);
				break;
			case 7: // 云台翻转设备返回
				LoadingDlg.closeDialog();
				// Only 0 counts as failure here, so any nonzero result is treated as success.
				// Messages 3, 4, 5, 8, 9 and 10 need exactly 1.
				if (msg.arg1 == 0) {
					ToastMessage(R.string.setting_fail);

				} else {
					ToastMessage(R.string.setting_success);
					if (msg.arg2 == 1) {
						isSlip = false;
						device_slip_text.setText(getResources().getString(
								R.string.setting_slip_none));
					} else {
						isSlip = true;
						device_slip_text.setText(getResources().getString(
								R.string.setting_slip_180));
					}
				}
				break;
			case 8: //设备重启
				LoadingDlg.closeDialog();
				if(msg.arg1==1){
					ToastMessage(R.string.restart_success);
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("restart_deviceId", deviceId);
					resultIntent.putExtras(bundle);
					setResult(MainActivity.DEVICE_RESTART_RESULT, resultIntent);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}else{
					ToastMessage(R.string.operator_fail);
				}
				break;
			case 9: //开始升级
				LoadingDlg.closeDialog();
				if(msg.arg1==1){
					new AlertDialog(DeviceIPSettingActivity.this)
					.builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.device_update_ing))
					.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					ToastMessage(R.string.device_update_fail);
				}
				break;
			case 10: //还原设置结果
				LoadingDlg.closeDialog();
				if(msg.arg1==1){
					new AlertDialog(DeviceIPSettingActivity.this)
					.builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.device_reset_success))
					.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					ToastMessage(R.string.operator_fail);
				}
				break;
			case 11: // 指示灯、动态侦测、云存储开关设置结果
			case 12:
			case 13:
				// On a result of 0, the switch is set to the opposite of the request; for example,
				// a failed request to turn on unchecks it. The listener fires inside setChecked,
				// so switchRevert is true during that call and nothing is sent. Any nonzero result
				// leaves the switch as the user set it.
				if (msg.arg1 == 0) {
					ToastMessage(R.string.operator_fail);
					UISwitchButton sw = msg.what == 11 ? worklightSwitch
							: msg.what == 12 ? switch_activecheck : switch_opeanCloud;
					switchRevert = true;
					sw.setChecked(msg.arg2 != 1);
					switchRevert = false;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		// Device list and network status callbacks are only logged on this screen.
		Log.i(DOYOG_TAG, "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i(DOYOG_TAG, "RespDeviceNetworkStatus---devId:" + devId + ",status:"
				+ status);
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i(DOYOG_TAG, "RespDeviceNotifyStatus---devId:" + devId + ",name:"
				+ name + ",status:" + status);
		// For name 1, statuses -1 and 0 update the label at once, while status 1 first reads the
		// card sizes again on a worker thread. Other names and statuses change nothing.
		if (name == 1) {
			if (status == -1 || status == 0) { // no sdcard
				sdcardStatus = status;
				handler.sendEmptyMessage(6);
			} else if (status == 1) { // normal sdcard
				sdcardStatus = status;
				new Thread(new GetSDCardInfoThread()).start();
			}
		}

	}

	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
		Log.i(DOYOG_TAG, "GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length,
			int sizeType, int dataType, int timestamp) {

	}

	@Override
	public void RespCurrentDownloadFileBytes(String deviceId, String fileName,
			int totalBytes, int sendBytes) {
		Log.i(DOYOG_TAG, "RespCurrentDownloadFileBytes---");
		// A download counts as done when the bytes sent equal the total. DownloadManager is then
		// told the file name and device.
		if (totalBytes == sendBytes) {
			DownloadManager.getInstance().downloadDone(fileName, deviceId);
		}

	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		// Push notifications are passed to Utils.MessageNotify with this screen as the context.
		Utils.MessageNotify(DeviceIPSettingActivity.this, devId, text);
	}

	/**
	 * Parses the card space string the same way as the loading thread, then posts message 6 so the
	 * label shows the new freeR.
	 */
	class GetSDCardInfoThread implements Runnable {

		@Override
		public void run() {
			String sdStr = doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId);
			if (!"".equals(sdStr)) {
				String[] strs = sdStr.split(",");
				for (String str : strs) {
					if (!"".equals(str)) {
						String[] keyValue = str.split("=");
						try {
							if ("total".equals(keyValue[0])) {
								totalR = Long.valueOf(keyValue[1]);
							} else if ("free".equals(keyValue[0])) {
								freeR = Long.valueOf(keyValue[1]);
							}
						} catch (Exception e) {
						}
					}
				}
			}
			Log.i(DOYOG_TAG, "获取存储卡信息：" + sdStr + "总容量:" + String.valueOf(totalR)
					+ ",剩余容量:" + String.valueOf(freeR));
			handler.sendEmptyMessage(6);

		}

	}

}
