/*
 * Runs the app's main screen: a bottom menu switches between a device-list fragment and a personal
 * fragment, and this activity also receives the device SDK's callbacks. Worker threads and the
 * network-status callback post numbered messages to UiHandler, which runs on the main thread, adds
 * or removes entries in the shared deviceItems list and asks FragmentDevice to redraw. onResume
 * merges results that other screens leave in static Commend fields (a newly added device, renamed
 * aliases), rebuilds Commend.extistDeviceId, and on every resume after the first starts an online
 * check. Password check, rebind and unbind each run on a worker thread whose result returns as a
 * message that opens the next screen or shows a toast.
 */
package com.quamera.ipc.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.DevicePerItem;
import com.velrenor.sdk.DoyogAPI.DoyogSDKCallBack;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.service.DemoIntentService;
import com.quamera.ipc.service.DemoPushService;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.WIFIUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ipc.widget.AlertEditDialog;
import com.quamera.ttcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as both the tab click listener and the SDK callback; onCreate and onResume both register it
 * with setSDKCallBak, so the SDK reports here again whenever this screen comes back to the front.
 */
public class MainActivity extends FragmentActivity implements OnClickListener,DoyogSDKCallBack{
	
	private boolean isExit = false;
	private int netStatus = 0;
	/**
	 * Becomes true the first time message 1 or 8 hides the title progress, so the progress is
	 * hidden at most once; it also ends timeCountThread's polling loop.
	 */
	private boolean deviceLoading = false;
	private DoyogAPI doyogAPI;
	private LoadingDialog LoadingDlg;
	/**
	 * Filled from the launching intent in onCreate (null when the extra is absent) and handed to
	 * FragmentMy when that fragment is first created.
	 */
	public static String notifyStatus = "0";
	/**
	 * Read by timeCountThread once per second; when true, that thread posts message 8 at once and
	 * stops.
	 */
	public static boolean isStop = false;
	/**
	 * Lets onResume skip the online check on the resume that directly follows onCreate.
	 */
	private boolean isFirst = true;
	
	//1:设备界面；2:我的界面
	private int currFragmentIndex;
	FragmentManager fManager;
	private RelativeLayout menu_device_layout,menu_my_layout;
	private ImageView menu_device_image,menu_my_image;
	private TextView menu_device_text,menu_my_text;
	/**
	 * Both fragments are created lazily by selectContentFragment and stay null until first shown,
	 * which is why the handler cases test fgDevice before using it.
	 */
	private FragmentDevice fgDevice;
	private FragmentMy fgMy;
	
	/**
	 * Built with the no-argument constructor in onCreate, so it is bound to the main thread's
	 * looper and its handleMessage runs there.
	 */
	UiHandler mainHandler;
	/**
	 * This same list object is handed to FragmentDevice and passed again to notifyDeviceItemOnline
	 * after each change.
	 */
	private ArrayList<DeviceInfo> deviceItems;
	private String From ;
	//用于startActivityForResult的请求码
	public static final int SETTING_CODE = 1001;
	//用于onActivityResult的返回结果，解除绑定
	public static final int DEVICE_UNBIND_RESULT = 10001;
	public static final int DEVICE_ADD_RESULT = 10002;
	//用于onActivityResult的返回结果，设备重启
	public static final int DEVICE_RESTART_RESULT = 10003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFirst = true;
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; asking for it after content is
        // added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initViews();
		// Must be set before selectContentFragment(1) below, which begins a transaction on it.
		fManager = getSupportFragmentManager();
		mainHandler = new UiHandler();
		// An absent extra gives an empty list, so later loops and the fragment never receive null.
		deviceItems = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("deviceList");
		if(deviceItems == null ) deviceItems = new ArrayList<DeviceInfo>();
		netStatus = this.getIntent().getIntExtra("netStatus", 0);
		notifyStatus = this.getIntent().getStringExtra("notifyStatus");
		doyogAPI = DoyogAPI.getInstance();
		// Registered before the refresh thread starts so the SDK's responses reach this activity.
		doyogAPI.setSDKCallBak(this);
		// Needs deviceItems and mainHandler already set, since the device fragment is built from
		// both.
		this.selectContentFragment(1);
		// The refresh runs off the main thread; timeCountThread hides the title progress after
		// about 8 seconds if no device has come online by then.
		new Thread(new refreshDeviceThread()).start();
		new Thread(new timeCountThread()).start();
		SysApplication.getInstance().addActivity(this);
		// 注册 push 服务
        PushManager.getInstance().initialize(this.getApplicationContext(),DemoPushService.class);
        // 注册 intentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
	}
	
	protected void onResume() {
		super.onResume();
		doyogAPI.setSDKCallBak(this);
		// Runs before the list merge; on a switch to AP mode it may start the player and close
		// activities.
		checkCurMode();
		//这里清除连接网络成功的标记
		Commend.connetWiFiSuccess = false;
		//将最新添加的设备加入设备列表
		if(Commend.addDeviceId != null){
			// A device id already in the list is not added twice.
			boolean isExistDevice = false;
			for(DeviceInfo de : deviceItems){
				if(Commend.addDeviceId.equals(de.getDeviceId())){
					isExistDevice = true;
					break;
				}
			}
			//设备列表中不存在此设备，加入设备列表
			if(!isExistDevice){
				DeviceInfo info = new DeviceInfo();
				info.setDeviceId(Commend.addDeviceId);
				info.setDeviceAlias(Commend.addDeviceAlias);
				// A connected device is inserted at the top and marked online; otherwise it is
				// appended with DeviceInfo's default online state.
				if(Commend.addDeviceConnect){
					info.setOnLine(true);
					deviceItems.add(0,info);
				}else{
					deviceItems.add(info);
				}
				if(fgDevice != null) fgDevice.notifyDeviceItemOnline(deviceItems);
			}
			// Cleared after merging so a later resume does not add the same device again.
			Commend.addDeviceId = null;
			Commend.addDeviceAlias = null;
			Commend.addDeviceConnect = false;
		}
		
		//设备列表重命名处理
		if(Commend.renameDevice.size() > 0){
			for(DeviceInfo info : deviceItems){
				if(Commend.renameDevice.get(info.getDeviceId()) != null ){
					//存在此设备
					info.setDeviceAlias(Commend.renameDevice.get(info.getDeviceId()));
				}
			}
			Commend.renameDevice.clear();	//清除数据
		}
		
		// Thumbnails are read from files on a worker thread; message 3 then redraws the list.
		new Thread(new getDevicePreBitmap()).start();
		// Rebuilt from scratch on each resume so it mirrors deviceItems after the merges above.
		Commend.extistDeviceId.clear();
		for(DeviceInfo info : deviceItems){
			Commend.extistDeviceId.add(info.getDeviceId());
		}
		//第一次进入时不检查列表的在线情况
		if(isFirst){
			isFirst = false;
		}else{
			//不是第一次进入时进行在线检查
			new Thread(new checkDeviceOnline()).start();
		}
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		// When the whole app has left the foreground, this flag makes the next checkCurMode
		// re-read the network mode.
		if(!Utils.isAppOnForeground(this)){
			Utils.isBackRunning = true;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Does work only when returning from the background: it maps the SDK's network mode to 1 (AP)
	 * or 2 (IP) and, if that differs from Utils.CUR_MODE, stores the new mode; on a change to AP
	 * it opens the player for the first device whose link check returns 1. The flag is cleared at
	 * the end either way, so the check runs once per return.
	 */
	public void checkCurMode(){
		if(Utils.isBackRunning == true){
			Log.i("BaseActivity", "由后台切换到前台");
			int mode;
			int curmode = 1;
			mode = DoyogAPI.getInstance().DoyogLibGetSystemNetworkMode();
			// One SDK mode value selects AP (1), two others select IP (2); any other value keeps
			// the default 1.
			if(mode == -268374014)
				curmode = 1;//AP模式
			else if(mode == -268374013 || mode == -268374012){
				curmode = 2;//IP模式
				String ssid = WIFIUtil.getConnectedSSID(this);
				// Even in IP mode, being joined to the network with exactly this SSID counts as AP
				// mode.
				if(ssid != null && "HDQ9".equals(ssid)){
					curmode = 1;
				}
			}
			Log.i("BaseActivity", "模式 mode:"+(Utils.CUR_MODE == 1 ? "AP" : "IP")+" TO "+( curmode == 1 ? "AP" : "IP"));
			if(curmode != Utils.CUR_MODE){
					//模式有切换进入发现设备
				DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
				DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
				if(curmode == 1){
					//AP模式时
					for (int i = 0; i < devItems.length; i++) {
						DevicePerItem dev = devItems[i];
						try{
							int checResult = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
							Log.i("BaseActivity", "AP模式 :"+dev.deviceId+"---"+checResult);
							// The first device returning 1 opens in PlayerAPActivity with
							// deviceType 1 (a null alias is sent as an empty string), then the
							// other activities are closed and the loop stops.
							if(checResult == 1){
								Intent loIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
								loIntent.putExtra("deviceId",dev.deviceId);
								loIntent.putExtra("deviceType", 1);
								loIntent.putExtra("deviceAlias",dev.deviceAlias == null ? "" : dev.deviceAlias);
								startActivity(loIntent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								SysApplication.getInstance().closeAllActivitys();
								break;
							}
							
						}catch(Exception e){}
					}
				}
				// Stored even when no device matched, so the same mode change is not handled
				// again.
				Utils.CUR_MODE = curmode;
			}
		}
		Utils.isBackRunning = false;
	}
	
	//初始化组件
	public void initViews(){
		menu_device_layout = (RelativeLayout)findViewById(R.id.menu_device_layout);
		menu_my_layout = (RelativeLayout)findViewById(R.id.menu_my_layout);
		menu_device_image = (ImageView)findViewById(R.id.menu_device_image);
		menu_my_image = (ImageView)findViewById(R.id.menu_my_image);
		menu_device_text = (TextView)findViewById(R.id.menu_device_text);
		menu_my_text = (TextView)findViewById(R.id.menu_my_text);
		menu_device_layout.setOnClickListener(this);
		menu_my_layout.setOnClickListener(this);
		// The one loading dialog shown and closed by several handler cases and dialog buttons
		// below.
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requests made with SETTING_CODE are handled; handler cases 12 and 13 start
		// DeviceIPSettingActivity with that code.
		switch (requestCode) {
		case SETTING_CODE:
			//解除绑定事件
			if(resultCode == DEVICE_UNBIND_RESULT){
				// Removal goes through the iterator, which avoids the
				// ConcurrentModificationException that removing inside a for-each loop throws;
				// every entry with the unbound id is removed.
				String unbind_deviceid = data.getExtras().getString("unbind_deviceId");
				//1从列表中删除设备
				Iterator<DeviceInfo> it = deviceItems.iterator();
				while(it.hasNext()){
					DeviceInfo info = it.next();
					if(unbind_deviceid.equals(info.getDeviceId())) {
						it.remove();
					}
				}
				//2刷新列表
				if(fgDevice != null) fgDevice.notifyDeviceItemOnline(deviceItems);
			}else if(resultCode == DEVICE_RESTART_RESULT){
				//设备重启，设备列表中的设备状态改变为不在线
				String restart_deviceid = data.getExtras().getString("restart_deviceId");
				// A restarted device stays in the list but is marked offline until a later message
				// 1 or online check marks it online again.
				Iterator<DeviceInfo> it = deviceItems.iterator();
				while(it.hasNext()){
					DeviceInfo info = it.next();
					if(restart_deviceid.equals(info.getDeviceId())) {
						info.setOnLine(false);
					}
				}
				if(fgDevice != null) fgDevice.notifyDeviceItemOnline(deviceItems);
			}
			break;

		default:
			break;
		}
	}
	
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Back sends the home intent instead of finishing, so this activity stays alive while its
		// task goes to the background; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}else{
			return super.onKeyDown(keyCode, event); 
		}
	}
	
	//1:查看设备; 2:我的信息。 切换fragment
	public void selectContentFragment(int index){
		// Hides both fragments and greys both tabs, then highlights the chosen tab and adds its
		// fragment on first use or shows it afterwards; any other index leaves everything hidden.
		// Fragments are only hidden, never removed, so their state survives tab switches.
		currFragmentIndex = index;
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
			case 1:
				menu_device_image.setImageResource(R.drawable.icon_device_active);
				menu_device_text.setTextColor(getResources().getColor(R.color.text_blue_color));
				if(fgDevice == null){
					// The fragment receives the shared device list and mainHandler.
					fgDevice = new FragmentDevice(deviceItems, mainHandler);
					transaction.add(R.id.content, fgDevice);
				}else{
					transaction.show(fgDevice);
				}
				break;
			case 2:
				menu_my_image.setImageResource(R.drawable.icon_my_active);
				menu_my_text.setTextColor(getResources().getColor(R.color.text_blue_color));
				if(fgMy == null){
					fgMy = new FragmentMy(mainHandler, notifyStatus);
					transaction.add(R.id.content, fgMy);
				}else{
					transaction.show(fgMy);
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}
	
	//清空图片和字的颜色
	public void clearChioce(){
		menu_device_image.setImageResource(R.drawable.icon_device);
		menu_my_image.setImageResource(R.drawable.icon_my);
		menu_device_text.setTextColor(getResources().getColor(R.color.text_grey_color));
		menu_my_text.setTextColor(getResources().getColor(R.color.text_grey_color));
	}
	
	//隐藏fragment
	private void hideFragments(FragmentTransaction transaction){
		if(fgDevice != null) transaction.hide(fgDevice);
		if(fgMy != null) transaction.hide(fgMy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_device_layout:
				selectContentFragment(1);
				break;
			case R.id.menu_my_layout:
				selectContentFragment(2);
				break;
			default:
				break;
		}
	}
	
	public void showNetErrorDialog(){
		new AlertDialog(this).builder()
		.setMsg(getResources().getString(R.string.network_error))
		.setNegativeButton(getResources().getString(R.string.confirm), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens the airplane mode settings screen and finishes this activity.
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivity(intent);
				finish();
			}
		}).show();
	}
	

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		// Status 1 posts message 1 (mark online); any other status with id "NONE" posts 8 to stop
		// the refresh progress; status 2 posts 9 (mark offline). The two ifs are independent, so
		// status 2 with id "NONE" posts both 8 and 9. Going through mainHandler keeps list and
		// fragment updates on the main thread.
		Log.i("DoyogAPI", "RespDeviceNetworkStatus--Main-devId:"+devId+",status:"+status);
		//设备上线
		if(status == 1){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("devId", devId);
			msg.setData(bundle);
			msg.what = 1;
			mainHandler.sendMessage(msg);
		}else if("NONE".equals(devId)){
			//取消刷新
			mainHandler.sendEmptyMessage(8);
		}
		//设备下线
		if(status == 2){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("devId", devId);
			msg.setData(bundle);
			msg.what = 9;
			mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId,String filename, int totalbytes, int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---MainActivity");
		// A download counts as finished when sent equals total, e.g. 4096 of 4096, which includes
		// a 0-byte file (0 == 0); partial progress is only logged.
		if(totalbytes == sentbytes){
			DownloadManager.getInstance().downloadDone(filename,devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		Log.i("DoyogAPI", "RespDevicePushNotify---devId:"+devId+",type:"+type+",text:"+text);
		Utils.MessageNotify(MainActivity.this, devId, text);
	}

	//---------------------不用的回调函数--------------------
	
	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
	}
	
	/**
	 * Receives every result from the worker threads and callbacks of this activity and dispatches
	 * on msg.what; ids travel in the message bundle, while types and SDK results travel in arg1
	 * and arg2.
	 */
	class UiHandler extends Handler{
		public UiHandler(){
			super();
		}
		public UiHandler(Looper L){
			super(L);
		}
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Marks the matching id online and redraws; the first such message also hides
					// the title progress. While fgDevice is null the message changes nothing.
					String devId = msg.getData().getString("devId");
					if(fgDevice != null){
						for(DeviceInfo info : deviceItems){
							if(info.getDeviceId().equals(devId)){
								info.setOnLine(true);
							}
						}
					fgDevice.notifyDeviceItemOnline(deviceItems);
					if(!deviceLoading){
						deviceLoading = true;
						//取消刷新
						fgDevice.setTitleProgreGone();
					}
					
					}	
					break;
				case 2:
					// Closes the loading dialog, then asks the SDK again for the device list on a
					// worker thread.
					LoadingDlg.closeDialog();
					//刷新设备列表
					new Thread(new refreshDeviceThread()).start();
					break;
				case 3:
					//重设预览图
					if(fgDevice != null)fgDevice.notifyDeviceItemOnline(deviceItems);
					break;
				case 4:
					//设置所有设备不在线
					for(DeviceInfo info : deviceItems){
						info.setOnLine(false);
					}
					if(fgDevice != null)fgDevice.notifyDeviceItemOnline(deviceItems);
					break;
				case 5:
					//打开推送服务
					String token = Utils.getValueFromPrefrence(MainActivity.this, "geTuiToken");
					if(token!= null && !"".equals(token)){
						//token非空
						int result = DoyogAPI.getInstance().DoyogLibPushNotifySetting(token, "", 1, 1);
						Log.i("DoyogAPI", "打开推送:" + (result == 1 ? "成功":"失败"));
					}else{
						//token为空
						int result = doyogAPI.DoyogLibPushNotifySetting("", "", 1, 1);
						Log.i("DoyogAPI", "打开推送:" + (result == 1 ? "成功":"失败"));
					}
					break;
				case 6:
					//关闭推送服务
					int result = doyogAPI.DoyogLibPushNotifySetting("", "", 0, 0);
					Log.i("DoyogAPI", "关闭推送:" + (result == 1 ? "成功":"失败"));
					break;
				case 7:
					//退出应用
					Commend.exitApp = true;
					LoadingDlg.showDialog();
					result = doyogAPI.DoyogLibStopDecVideo();
					Log.i("DoyogAPI", "关闭视频 解码 result："+(result == 1 ? "成功" : "失败"));
					result = doyogAPI.DoyogLibUserLogoffServer();
					Log.i("DoyogAPI", "注销用户登录 result："+(result == 1 ? "成功" : "失败"));
					LoadingDlg.closeDialog();
					NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
					nm.cancel(2541);
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case 8:
					//取消刷新
					if(fgDevice != null && !deviceLoading){
						deviceLoading = true;
						fgDevice.setTitleProgreGone();
					}
					break;
				case 9:
					String offLinedevId = msg.getData().getString("devId");
					if(fgDevice != null){
						for(DeviceInfo info : deviceItems){
							if(info.getDeviceId().equals(offLinedevId)){
								info.setOnLine(false);
							}
						}
						fgDevice.notifyDeviceItemOnline(deviceItems);
					}
					break;
				case 10:
					String delayedDevId = msg.getData().getString("devId");
					// Delays the online mark: waitTimeThread sleeps 800 ms, then posts message 1
					// for the same id.
					new Thread(new waitTimeThread(delayedDevId)).start();
					break;
				case 11:
					//检测密码
					LoadingDlg.showDialog();
					// arg1 holds the entry type that case 12 acts on (1 opens settings, 2 opens
					// the player); the loading dialog stays up until message 12 arrives.
					int enterType = msg.arg1;
					String devIdd = msg.getData().getString("deviceId");
					String deviceAlias = msg.getData().getString("deviceAlias");
					new Thread(new checkPwdThread(enterType,devIdd,deviceAlias)).start();
					break;
				case 12:
					LoadingDlg.closeDialog();
					final int type = msg.arg1;
					int checkResult = msg.arg2;
					final String checkedDevId = msg.getData().getString("deviceId");
					final String checkedDeviceAlias = msg.getData().getString("deviceAlias");
					// arg2 equal to 1 means the check passed and the screen for the type opens;
					// any other value asks for a new password and rebinds the device.
					if(checkResult == 1){
						if(type == 1){
							Intent settingIntent = new Intent(MainActivity.this,DeviceIPSettingActivity.class);
							settingIntent.putExtra("deviceId", checkedDevId);
							settingIntent.putExtra("deviceAlias", checkedDeviceAlias);
							startActivityForResult(settingIntent, SETTING_CODE);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}else if(type == 2){
							Intent loginIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
							loginIntent.putExtra("deviceId", checkedDevId);
							loginIntent.putExtra("deviceType", 2);
							loginIntent.putExtra("deviceAlias", checkedDeviceAlias);
							startActivity(loginIntent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}else{
						//弹出重置密码
						final AlertEditDialog editDialog = new AlertEditDialog(MainActivity.this);
						editDialog.builder().setCancelable(true)
						.setTitle(getResources().getString(R.string.notice))
						.setContent(getResources().getString(R.string.pwd_passed))
						.setEmptyMsg()
						.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								String newPwd = editDialog.getMsg();
								// Checks run in order: empty, shorter than 5, then not
								// alphanumeric. For example "ab1" fails the length check, and
								// "abc_12" passes length but fails [a-zA-Z0-9]+. Only a valid
								// password starts reBindDevice and dismisses the dialog.
								String regx = "[a-zA-Z0-9]+";
								if("".equals(newPwd)){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_empty), Toast.LENGTH_LONG).show();
								}else if(newPwd.length() < 5){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_lastfive), Toast.LENGTH_LONG).show();
								}else if(!newPwd.matches(regx)){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_notmatch), Toast.LENGTH_LONG).show();
								}else{
									LoadingDlg.showDialog();
									//重置密码
									new Thread(new reBindDevice(type,checkedDevId,checkedDeviceAlias,newPwd)).start();
									editDialog.dismiss();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								editDialog.dismiss();
							}
						}).show();
					}
					break;
				case 13:
					//重新绑定返回结果
					LoadingDlg.closeDialog();
					final int rebindType = msg.arg1;
					final int rebindResult = msg.arg2;
					final String rebindDevId = msg.getData().getString("deviceId");
					final String rebindDeviceAlias = msg.getData().getString("deviceAlias");
					// Same branching as case 12, except that a failed rebind only shows a toast.
					if(rebindResult == 1){
						if(rebindType == 1){
							Intent settingIntent = new Intent(MainActivity.this,DeviceIPSettingActivity.class);
							settingIntent.putExtra("deviceId", rebindDevId);
							settingIntent.putExtra("deviceAlias", rebindDeviceAlias);
							startActivityForResult(settingIntent, SETTING_CODE);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}else if(rebindType == 2){
							Intent loginIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
							loginIntent.putExtra("deviceId", rebindDevId);
							loginIntent.putExtra("deviceType", 2);
							loginIntent.putExtra("deviceAlias", rebindDeviceAlias);
							startActivity(loginIntent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}else{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.bind_fail), Toast.LENGTH_LONG).show();
					}
					break;
				case 14:
					final String deviceId = msg.getData().getString("deviceId");
					// Only the positive button starts unbindThread, and its result arrives as
					// message 15.
					AlertDialog dialog = new AlertDialog(MainActivity.this).builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.unbind_desc))
					.setPositiveButton(getResources().getString(R.string.unbind), new OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadingDlg.showDialog();
							new Thread(new unbindThread(deviceId)).start();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {	
						}
					});
					dialog.show();
					break;
				case 15:
					LoadingDlg.closeDialog();
					String deleteDeviceId = msg.getData().getString("deviceId");
					// On success (arg1 equal to 1) the id leaves Commend.extistDeviceId and, when
					// the device fragment exists, deviceItems, followed by a redraw.
					if(msg.arg1 == 1){
						Toast.makeText(MainActivity.this, getResources().getString(R.string.unbind_success), Toast.LENGTH_LONG).show();
						Commend.extistDeviceId.remove(deleteDeviceId);
						//刷新列表
						if(fgDevice != null){
							Iterator<DeviceInfo> it = deviceItems.iterator();
							while(it.hasNext()){
								DeviceInfo info = it.next();
								if(deleteDeviceId.equals(info.getDeviceId())) {
									it.remove();
								}
							}
							fgDevice.notifyDeviceItemOnline(deviceItems);
						}
					}else{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.unbind_fail), Toast.LENGTH_LONG).show();
					}
					break;
				case 16:
					//checkDeviceOnline的后续通知
					if(fgDevice != null)fgDevice.notifyDeviceItemOnline(deviceItems);
					break;
				case 17:
					LoadingDlg.showDialog();
					break;
				default:
					break;
			}
		}
	}
	
		/**
		 * Starts an SDK device refresh and logs only the result and the elapsed milliseconds; this
		 * thread posts no message.
		 */
		class refreshDeviceThread implements Runnable{
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			int apiResult = doyogAPI.DoyogLibRefreshDevice();
			Log.i("DoyogAPI", "刷新设备列表:"+(apiResult == 1 ? "成功" : "失败")+",time:"+(System.currentTimeMillis()-startTime));
		}
	}
	
		/**
		 * Polls once per second while deviceLoading is false. It posts 8 at once if isStop is set,
		 * or after the eighth one-second sleep (about 8 s). If a device comes online earlier, the
		 * loop exits without posting.
		 */
		class timeCountThread extends Thread{
			public void run() {
				int times = 0;
				while(!deviceLoading){
					if(isStop){
						mainHandler.sendEmptyMessage(8);
						break;
					}
					times++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(times >= 8){
						mainHandler.sendEmptyMessage(8);
						break;
					}
				}
			};
		}
	
	class getDevicePreBitmap implements Runnable{
		@Override
		public void run() {
			//需要将所有的设备列表加入map
			ArrayList<DeviceInfo> curDeviceItemL = new ArrayList<DeviceInfo>();
			// Works on a copy, since the main thread can change deviceItems while files are read.
			curDeviceItemL.addAll(deviceItems);
			for(DeviceInfo de : curDeviceItemL ){
				// For id "abc" this reads DEVICE_Thumbnail_PATH + "Thumbnail_abc.png"; when the
				// file is missing, that id's map entry is left unchanged.
				String thumbnailPath = Utils.DEVICE_Thumbnail_PATH+"Thumbnail_"+de.getDeviceId()+".png";
				File thumbnailFile = new File(thumbnailPath);
				if(thumbnailFile.exists()){
					Commend.devicePreDrawable.put(de.getDeviceId(), Drawable.createFromPath(thumbnailPath));
				}
			}
			mainHandler.sendEmptyMessage(3);
		}
	}
	
	//重新绑定设备
		class reBindDevice extends Thread{
			int type;
			String devId;
			String deviceAlias;
			String newPwd;
			public reBindDevice(int enterType,String devIdd,String deviceAliass,String newPwdStr){
				this.type = enterType; 
				this.devId = devIdd;
				this.deviceAlias = deviceAliass;
				this.newPwd = newPwdStr;
			}
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 13;
				msg.arg1 = type;
				// The result goes back as message 13. So 1 opens the target screen, and any other
				// value shows that binding failed.
				int bindResult = doyogAPI.DoyogLibBindDevice("NEW", devId, newPwd);
				Log.i("DoyogAPI", "重新绑定:"+bindResult);
				msg.arg2 = bindResult;
				Bundle bd = new Bundle();
				bd.putString("deviceId", devId);
				bd.putString("deviceAlias", deviceAlias);
				msg.setData(bd);
				mainHandler.sendMessage(msg);
			}
		}
		
		//检测密码是否有效
		class checkPwdThread extends Thread{
			int type;
			String devId;
			String deviceAlias;
			public checkPwdThread(int enterType,String devIdd,String deviceAliass){
				this.type = enterType; 
				this.devId = devIdd;
				this.deviceAlias = deviceAliass;
			}
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 12;
				msg.arg1 = type;
				// Returned in arg2 of message 12, where 1 counts as valid and any other value
				// leads to the new-password dialog.
				int checkResult = doyogAPI.DoyogLibGetDeviceExpredStatus(devId);
				Log.i("DoyogAPI", "检测密码是否有效:"+checkResult);
				msg.arg2 = checkResult;
				Bundle bd = new Bundle();
				bd.putString("deviceId", devId);
				bd.putString("deviceAlias", deviceAlias);
				msg.setData(bd);
				mainHandler.sendMessage(msg);
			}
		}
		
		//解除绑定
		class unbindThread extends Thread{
			private String deviceId;
			public unbindThread(String deviceId){
				this.deviceId = deviceId;
			}
			@Override
			public void run() {
				// The SDK result goes back in arg1 of message 15 together with the id, and decides
				// both the toast shown and the list removal.
				int apiResult = doyogAPI.DoyogLibUnBindDevice(deviceId);
				Log.i("DoyogAPI", "解除绑定 result："+(apiResult == 1 ? "成功" : "失败"));
				Message msg = new Message();
				msg.what = 15;
				msg.arg1 = apiResult;
				Bundle dd = new Bundle();
				dd.putString("deviceId", deviceId);
				msg.setData(dd);
				mainHandler.sendMessage(msg);
			}
		}
		
		/**
		 * 进入后io线程的耗时操作，检测设备在线情况
		 *
		 */
		class checkDeviceOnline extends Thread{
			@Override
			public void run() {
				try{
					// Walks a copy of the list, which the UI thread may change meanwhile. An exception
					// ends the loop early, but message 16 is still sent.
					for(DeviceInfo de : new ArrayList<DeviceInfo>(deviceItems)){
						int stat = doyogAPI.DoyogLibCheckDeviceLinkSuccessed(de.getDeviceId());
						Log.i("DoyogAPI", "DoyogLibCheckDeviceLinkSuccessed:"+de.getDeviceId()+"-"+stat);
						// Any status other than 1 marks the device offline; the entries change on
						// this thread, and message 16 redraws on the main thread.
						if(stat == 1){
							de.setOnLine(true);
						}else{
							de.setOnLine(false);
						}
					}
				}catch(Exception e){	
				}
				mainHandler.sendEmptyMessage(16);
			}
		}
		
		class waitTimeThread implements Runnable{
			private String devId;
			public waitTimeThread(String devId){
				this.devId = devId;
			}
			@Override
			public void run() {
				//延时后通知设备在线
				try{
					Thread.sleep(800);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				// Posts the same message 1 that RespDeviceNetworkStatus sends, so the handler
				// marks the device online.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("devId", devId);
				msg.setData(bundle);
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}
		}
}
