/*
 * Settings screen for one device, identified by the deviceId and deviceAlias intent extras. On
 * creation it registers itself as the SDK callback, shows a loading dialog and starts
 * GetSettingInfoThread. That thread queries the settings, card status and space, firmware version
 * and router Wi-Fi, then posts message 1 or 2 to UiHandler. Each user action (format, rename,
 * unbind, reset, toggling a switch) runs its blocking SDK call on a worker thread, which posts a
 * message code back to UiHandler; the handler then closes the dialog and updates the views on the
 * UI thread. Worker threads and the handler share fields such as apiResult, newName, the card
 * sizes and the switch guard flags.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.DeviceWIFIInfo;
import com.velrenor.sdk.DoyogAPI.DoyogSDKCallBack;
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
 * 设备设置界面
 */
public class DeviceOffLineSettingActivity extends BaseActivity implements DoyogSDKCallBack, OnClickListener {
	private TitleBarView setting_title_bar;
	private RelativeLayout video_card_layout;	//二维码分享设备
	private RelativeLayout device_cloudsave_layout;
	private RelativeLayout device_wifi_layout;	//WIFI设置
	private RelativeLayout device_slip_layout;
	private RelativeLayout device_sdcard_layout;	//TF卡
	private RelativeLayout device_version_layout;	//设备版本号
	private RelativeLayout device_name_layout;	//设备名称
	private RelativeLayout device_unbind_layout;	//解除绑定
	private RelativeLayout device_reset_layout;	//设备重置
	private TextView device_version_text;	//设备版本号
	private TextView device_sdcard_text;	//TF状态
	private TextView device_wifi_text;		//连接的WIFI
	private TextView device_name_text;		//设备别名
	private UISwitchButton worklightSwitch;	//工作指示灯
	private UISwitchButton switch_activecheck; //移动侦测
	private UISwitchButton switch_opeanCloud;

	private DoyogAPI doyogAPI;
	private UiHandler handler;
	private String deviceId;
	private String deviceAlias;
	private String newName;		//新的名称
	private LoadingDialog LoadingDlg;	//自定义对话框
	
	/**
	 * Parsed from the total entry of the card space string; shown with an M suffix after dividing
	 * by 1024 twice.
	 */
	private Long totalR=new Long(0); //SD卡总容量
	private Long freeR= new Long(0);	//SD卡剩余容量
	/**
	 * Overwritten by the disk-status query. Message 1 shows free space only for 1, a string
	 * resource for 0, and another resource for any other value. onClick opens the format dialog
	 * only for 1.
	 */
	private int sdcardStatus = 1;	//SD卡状态 1--已有SD卡 默认设置有SD卡
	private String curWifi = ""; //当前连接的WIFI
	private String deviceVersion = "";
	/**
	 * Filled by the router Wi-Fi query. Only element 0 is read, and its SSID is shown only when
	 * that slot is non-null, so an empty answer leaves the Wi-Fi text unchanged.
	 */
	private DeviceWIFIInfo[] wifilist = new DeviceWIFIInfo[30];
	
	/**
	 * Written by the load, rename and unbind threads, then compared with 1 or copied into a
	 * message's arg1.
	 */
	private int apiResult;		//返回结果 1—成功
	
	/**
	 * Filled in place by the current-setting query on the worker thread, and read by message 1 on
	 * the UI thread.
	 */
	private CurSettingValue curSettingValue;
	/**
	 * While message 1 applies the loaded settings, onCheckedChanged of each switch is not sent to
	 * the device; every change after that (or after message 2) is the user's.
	 */
	private boolean initWorkLightCheck = true;	//工作指示灯初始化检查标识
	private boolean initActiveCheck = true;	//移动侦测初始化检查标识
	/**
	 * Set and cleared around one setChecked call on the UI thread. CompoundButton calls its
	 * listener inside setChecked, so the flag can be cleared right after that call.
	 */
	private boolean switchRevert = false;	//开关设置失败回退中，此时的变化不发送到设备
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceoffline_setting);
		doyogAPI = DoyogAPI.getInstance();
		doyogAPI.setSDKCallBak(this);
		deviceId = getIntent().getStringExtra("deviceId");
		deviceAlias= getIntent().getStringExtra("deviceAlias");
		initView();
		// handler and curSettingValue must exist before GetSettingInfoThread starts, because that
		// thread fills curSettingValue and posts to handler. LoadingDlg is created inside
		// initView, so initView has to run before showDialog.
		handler = new UiHandler();
		curSettingValue = new CurSettingValue();
		LoadingDlg.showDialog();
		new Thread(new GetSettingInfoThread()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the callback again on every resume. If a screen opened from
		// here sets its own callback, callbacks come back here after returning.
		doyogAPI.setSDKCallBak(this);
		
		// A Wi-Fi name left in Commend.updateDeviceWiFi is shown once and then cleared. When it is
		// null, the text set by message 1 stays.
		if(Commend.updateDeviceWiFi != null){
			device_wifi_text.setText(Commend.updateDeviceWiFi);
			Commend.updateDeviceWiFi = null;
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

	
	private void initTitleBar() {
		setting_title_bar = (TitleBarView) findViewById(R.id.setting_title_bar);
		setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		setting_title_bar.setTitleText(R.string.title_device_setting);
		setting_title_bar.setBtnLeftImage(R.drawable.back);
		setting_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		// From API 19 the status bar is made translucent, so the title bar is moved down by the
		// status bar height and is not drawn under it.
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		    int statusBarHeight = ScreenUtil.getStatusBarHeight(this.getBaseContext());  
		    setting_title_bar.setTitleTopMaging(statusBarHeight);
		}  
	}
	
	public void initView() {
		initTitleBar();
		
		// Created here so onCreate can show it before the load thread starts.
		LoadingDlg = new LoadingDialog(DeviceOffLineSettingActivity.this,R.layout.dialog_loading);
		
		video_card_layout = (RelativeLayout) findViewById(R.id.video_card_layout);
		video_card_layout.setOnClickListener(this);
		device_cloudsave_layout = (RelativeLayout)findViewById(R.id.device_cloudsave_layout);
		device_cloudsave_layout.setOnClickListener(this);
		device_wifi_layout = (RelativeLayout) findViewById(R.id.device_wifi_layout);
		device_wifi_layout.setOnClickListener(this);
		device_sdcard_layout = (RelativeLayout) findViewById(R.id.device_sdcard_layout);
		device_sdcard_layout.setOnClickListener(this);
		device_version_layout = (RelativeLayout) findViewById(R.id.device_version_layout);
		device_slip_layout = (RelativeLayout) findViewById(R.id.device_slip_layout);
		device_slip_layout.setOnClickListener(this);
		
		device_version_text = (TextView) findViewById(R.id.device_version_text);
		device_sdcard_text = (TextView) findViewById(R.id.device_sdcard_text);
		device_wifi_text = (TextView) findViewById(R.id.device_wifi_text);
		
		worklightSwitch = (UISwitchButton)findViewById(R.id.switch_worklignt);
		worklightSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(initWorkLightCheck){	//初始化时的检查不进此处
					initWorkLightCheck = false;
				}else if(!switchRevert){
					// Sent off the UI thread; the result comes back as message 11.
					new setSwitchThread(11, isChecked ? 1 : 0).start();
				}
			}
		});
		
		// Follows the same guard as the work light. The first change while initActiveCheck is set
		// is swallowed. Later changes are sent unless a revert is running, and the result comes
		// back as message 12.
		switch_activecheck = (UISwitchButton)findViewById(R.id.switch_activecheck);
		switch_activecheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(initActiveCheck){	//初始化时的检查不进此处
					initActiveCheck = false;
				}else if(!switchRevert){
					new setSwitchThread(12, isChecked ? 1 : 0).start();
				}
			}
		});
		device_name_text = (TextView)findViewById(R.id.device_name_text);
		device_name_text.setText(deviceAlias);
		
		device_name_layout = (RelativeLayout)findViewById(R.id.device_name_layout);
		device_name_layout.setOnClickListener(this);
		device_unbind_layout = (RelativeLayout)findViewById(R.id.device_unbind_layout);
		device_unbind_layout.setOnClickListener(this);
		
		device_reset_layout = (RelativeLayout)findViewById(R.id.device_reset_layout);
		device_reset_layout.setOnClickListener(this);
		// The reset row is hidden, although its dialog and deviceResetThread are still wired
		// through onClick.
		device_reset_layout.setVisibility(View.GONE);
		
		// This switch gets its listener only in message 1, after its loaded state is applied, so
		// it needs no init flag. After a failed load it has no listener.
		switch_opeanCloud = (UISwitchButton)findViewById(R.id.switch_opeanCloud);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_sdcard_layout:
			// Confirming shows the loading dialog and formats on a worker thread; the result
			// arrives as message 5.
			if(sdcardStatus == 1){	//当前有SD卡时才显示
				new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
				.setMsg(getResources().getString(R.string.setting_sdcard_formatTips))
				.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadingDlg.showDialog();
						new FormatSDcardThread().start();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
			break;
		case R.id.device_name_layout:
			// Final so the confirm listener can read its text. The dialog is prefilled with the
			// current alias. The typed text goes to renameThread, and message 4 applies it only
			// when the SDK returns 1.
			final AlertEditDialog editDialog = new AlertEditDialog(this);
			editDialog.builder().setTitle(getResources().getString(R.string.setting_deviceName)).setMsg(deviceAlias)
			.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {		//确定修改设备别名
					LoadingDlg.showDialog();
					new renameThread(editDialog.getMsg()).start();
					editDialog.dismiss();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		case R.id.device_unbind_layout:
			// Only after confirmation is the unbind call made. Message 3 with arg1 1 finishes this
			// screen with a result; any other value only shows a toast.
			new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
			.setMsg(getResources().getString(R.string.unbind_desc))
			.setPositiveButton(getResources().getString(R.string.unbind), new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					new unbindThread().start();	//取消绑定
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		case R.id.device_reset_layout:
			new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
			.setMsg(getResources().getString(R.string.device_reset_tips))
			.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDlg.showDialog();
					new deviceResetThread().start();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			break;
		case R.id.video_card_layout:
			// Opens the QR code screen for this device, passing only deviceId.
			Intent qrcodeIntent = new Intent(this,DeviceQrcodeActivity.class);
			qrcodeIntent.putExtra("deviceId", deviceId);
			startActivity(qrcodeIntent);
			DeviceOffLineSettingActivity.this.overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
			break;
		case R.id.device_cloudsave_layout:
			Intent cloudIntent = new Intent(this,PlayerCloundActivity.class);
			cloudIntent.putExtra("deviceId", deviceId);
			startActivity(cloudIntent);
			DeviceOffLineSettingActivity.this.overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
			break;
		case R.id.device_wifi_layout:
			// Opens the add-device step 4 screen with APIP 2 and connType 1 for this device. A
			// name later left in Commend.updateDeviceWiFi is shown by onResume.
			Intent intent = new Intent(this,DeviceAddSetp4Activity.class);
			intent.putExtra("APIP", 2);
			intent.putExtra("connType", 1);
			intent.putExtra("deviceId", deviceId);
			startActivity(intent);
			DeviceOffLineSettingActivity.this.overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId + ",status:" + status);
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
	}
	
	@Override
	public void GetVideoStreamData(String devId, byte[] data,int length, int size_type, int data_type, int timestamp) {
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] rsData,int len) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
	}
	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// A download counts as done when the sent count equals the total. A total of 0 with 0 sent
		// also matches.
		if(totalbytes == sentbytes){	//下载完成
			DownloadManager.getInstance().downloadDone(filename,devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int actiontype, String message) {
		// Forwarded to the notification helper whatever the actiontype.
		Utils.MessageNotify(DeviceOffLineSettingActivity.this,devId,message);
	}
	
	class FormatSDcardThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread. The raw SDK result goes into arg1, and the handler treats
			// only 1 as success.
			int result = doyogAPI.DoyogLibFormatCard(deviceId);
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取设备的设置信息
	 *
	 */
	class GetSettingInfoThread extends Thread {
		@Override
		public void run() {
			// Fills curSettingValue. The card, version and Wi-Fi queries run only when this
			// returns 1.
			apiResult = doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue,deviceId);
			Log.i("DoyogAPI", "获取设备设置信息 result：" + (apiResult == 1 ? "成功" : "失败"));
			if (apiResult == 1) {
				//获取SDcard状态信息
    			sdcardStatus= doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
    			Log.i("DoyogAPI", "获取存储卡状态：sdcardStatus:" + sdcardStatus);
    			
    			//获取SDCard信息 total: free:
    			String sdStr = doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId);
				if(!"".equals(sdStr)){
	    			String[] strs = sdStr.split(",");
	    			for(String str:strs){
	    				if(!"".equals(str)){
	    					String[] keyValue = str.split("=");
	    					try{
	    						if("total".equals(keyValue[0])){
	    							totalR = Long.valueOf(keyValue[1]);
	    						}else if("free".equals(keyValue[0])){
	    							freeR = Long.valueOf(keyValue[1]);
	    						}
	    					}catch(Exception e){
	    					}
	    				}
	    			}
				}
    			Log.i("DoyogAPI", "获取存储卡信息：" + sdStr + "总容量:" + String.valueOf(totalR) 
									+ ",剩余容量:" + String.valueOf(freeR));
    			
    			deviceVersion = doyogAPI.DoyogLibGetDeviceVersion(deviceId);
    			Log.i("DoyogAPI", "获取当前固件版本:" + deviceVersion);
    			
    			// Fills wifilist in place; the return value is not used.
    			doyogAPI.DoyogLibGetRouterWIFIInfo(deviceId,wifilist);
				// Posted only after every query has written its field, so the handler reads the
				// finished values.
				handler.sendEmptyMessage(1);
			} else {
				// Posted when the settings query fails. The card, version and Wi-Fi queries are
				// skipped, so their fields keep their initial values.
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Message codes: 1 settings loaded, 2 settings failed, 3 unbind, 4 rename, 5 format, 10 reset,
	 * 11/12/13 work light, motion detection and cloud switch. For codes 3, 4, 5 and 10, arg1 == 1
	 * means success; for 11-13 arg1 is the result and arg2 the value that was sent.
	 */
	class UiHandler extends Handler {
		/**
		 * Binds to the looper of the creating thread, which is the UI thread because onCreate
		 * creates it.
		 */
		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:		//获取设备设置信息成功
				LoadingDlg.closeDialog();
				device_version_text.setText(deviceVersion);
				
				if(sdcardStatus == 0){
					device_sdcard_text.setText(R.string.sdcard_status0);
				}else if(sdcardStatus == 1){
					// For example, freeR 524288000 gives 524288000 / 1024 / 1024 = 500, shown as
					// 500M.
					device_sdcard_text.setText("剩余:" + (freeR/1024/1024) + "M");
				}else{
					device_sdcard_text.setText(R.string.sdcard_status2);
				}
				
				if(wifilist[0] != null)
					device_wifi_text.setText(wifilist[0].SSID);
				
				// The work light is on only for exactly 1, while motion detection is on for any
				// nonzero value.
				if(curSettingValue.WorkLight_OnOff == 1){
					worklightSwitch.setChecked(true);
				}else{
					worklightSwitch.setChecked(false);
				}
				
				if(curSettingValue.motiondetect == 0){
					switch_activecheck.setChecked(false);
				}else{
					switch_activecheck.setChecked(true);
				}
				// Cleared after both setChecked calls. If a loaded value matched the switch's
				// current state, no change event fired and the flag would still be set, which
				// would swallow the user's first real toggle.
				initWorkLightCheck = false;
				initActiveCheck = false;
				  
				// Applied before the listener below is attached, so loading this value sends
				// nothing to the device.
				if(curSettingValue.cloud_OnOff == 1){
					switch_opeanCloud.setChecked(true);
				}else{
					switch_opeanCloud.setChecked(false);
				}
				
				//初始化开关打开 状态值改变时触发
				switch_opeanCloud.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(!switchRevert){
							new setSwitchThread(13, isChecked ? 1 : 0).start();
						}
					}
				});
				break;
			case 2:
				LoadingDlg.closeDialog();
				// After a failed load, switch changes are sent at once.
				initWorkLightCheck = false;
				initActiveCheck = false;
				ToastMessage(R.string.getSettingInfo_fail);
				break;
			case 3:	 //解除绑定
				LoadingDlg.closeDialog();
				if(msg.arg1 == 1){
					ToastMessage(R.string.unbind_success);
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("unbind_deviceId", deviceId);
					resultIntent.putExtras(bundle);
					// DEVICE_UNBIND_RESULT with unbind_deviceId tells the calling screen which device
					// was unbound.
					DeviceOffLineSettingActivity.this.setResult(MainActivity.DEVICE_UNBIND_RESULT, resultIntent);
					DeviceOffLineSettingActivity.this.finish();
					DeviceOffLineSettingActivity.this.overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_right);
				}else{
					ToastMessage(R.string.unbind_fail);
				}
				break;
			case 4:
				LoadingDlg.closeDialog();
				if(msg.arg1 == 1){
					ToastMessage(R.string.modify_success);
					// newName was written by renameThread before it posted this message, so it
					// holds the name that was sent.
					device_name_text.setText(newName);
					deviceAlias = newName;
					// Records the new alias under deviceId in the shared rename map.
					Commend.renameDevice.put(deviceId, newName);//记录重命名
				}else{
					ToastMessage(R.string.modify_fail);
				}
				break;
			case 5:
				LoadingDlg.closeDialog();
				if(msg.arg1 == 1){
					ToastMessage(R.string.sccard_format_success);
					// After a successful format, the total size read at load time is shown as free
					// space, converted the same way as in message 1.
					device_sdcard_text.setText("剩余:" + (totalR/1024/1024) + "M");
				}else{
					ToastMessage(R.string.sccard_format_fail);
				}
				break;
			case 10:
				LoadingDlg.closeDialog();
				if(msg.arg1 == 1){
					// On success only a notice is shown; its confirm button just closes it and
					// this screen stays open.
					new AlertDialog(DeviceOffLineSettingActivity.this).builder().setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.device_reset_success2))
					.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					ToastMessage(R.string.operator_fail);
				}
				break;
			case 11:	//指示灯、移动侦测、云存储开关设置结果
			case 12:
			case 13:
				// On failure (result 0) the switch is moved back to its previous position so it
				// matches the device, without sending that change.
				if(msg.arg1 == 0){
					ToastMessage(R.string.operator_fail);
					// Picks the switch that matches the message code.
					UISwitchButton sw = msg.what == 11 ? worklightSwitch
							: msg.what == 12 ? switch_activecheck : switch_opeanCloud;
					switchRevert = true;
					// arg2 is the value that was sent, so arg2 1 puts the switch back off and 0
					// puts it back on. Only a result of exactly 0 triggers this; other values
					// leave the switch where the user set it.
					sw.setChecked(msg.arg2 != 1);
					switchRevert = false;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 开关设置：11 指示灯，12 移动侦测，13 云存储；onOff 1 开启，0 关闭。A result of 1 means success.
	 */
	class setSwitchThread extends Thread {
		/**
		 * what selects the SDK call and message code; onOff is the value to send.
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
			msg.arg2 = onOff;
			// Any code other than 11 or 12 falls through to the cloud call.
			if(what == 11){
				msg.arg1 = doyogAPI.DoyogLibSetWorkLight(onOff, deviceId);
				Log.i("DoyogAPI", (onOff == 1 ? "开启" : "关闭") + "指示灯:" + ((msg.arg1 == 1)?"成功":"失败"));
			}else if(what == 12){
				msg.arg1 = doyogAPI.DoyogLibSetMotionDetectionOnOff(onOff, deviceId);
				Log.i("DoyogAPI", (onOff == 1 ? "开启" : "关闭") + "移动侦测:" + ((msg.arg1 == 1)?"成功":"失败"));
			}else{
				msg.arg1 = doyogAPI.DoyogLibSetCloudStatus(onOff, deviceId);
				Log.i("DoyogAPI", (onOff == 1 ? "开启" : "关闭") + "云存储:" + ((msg.arg1 == 1)?"成功":"失败"));
			}
			// Posted whatever the result, so the handler can revert on failure.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 设备重置
	 */
	class deviceResetThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 10;
			// The raw result goes into arg1; message 10 shows the success notice only for 1.
			msg.arg1 = doyogAPI.DoyogLibRestoreDevice(deviceId);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 修改设备别名
	 *
	 */
	class renameThread extends Thread {
		private String name;
		public renameThread(String name) {
			this.name = name;
		}
		@Override
		public void run() {
			// Stored in the shared newName before the SDK call, so message 4 can show it without
			// needing the dialog.
			newName = name;
			apiResult = doyogAPI.DoyogLibSetDeviceAlias(name, deviceId);
			Log.i("DoyogAPI", "修改别名 result：" + (apiResult == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = apiResult;
			handler.sendMessage(msg);
		}
	}
	
	class unbindThread extends Thread {
		@Override
		public void run() {
			// The result goes to message 3, which on 1 returns deviceId to the calling screen and
			// finishes.
			apiResult = doyogAPI.DoyogLibUnBindDevice(deviceId);
			Log.i("DoyogAPI", "解除绑定 result：" + (apiResult == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = apiResult;
			handler.sendMessage(msg);
		}
	}
}
