/*
 * Waits for a camera to report that it has joined a network, shows a countdown of the seconds
 * left, and can loop a ringing sound while it waits. onCreate reads the intent extras and starts
 * two worker threads. One counts `times` down once a second, and the other polls the SDK every
 * half second while `times` is above zero. Both threads post to UiHandler on the main thread, and
 * `connetSuccess` and `times` are the state they share. On success the result goes into static
 * `Commend` fields. With APIP set, the screen instead fetches every device item and opens
 * MainActivity with that list; on timeout it shows a failure and closes.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

import java.util.ArrayList;

/**
 * Receives SDK callbacks only while registered, which onResume does; most callbacks here only log.
 */
public class DeviceAddSetp5Activity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack{
	private TitleBarView sept_title_bar;
	private UiHandler handler;

	private TextView timeText;
	
	private String deviceId;
	private int modifyWiFi;
	private String modifyWiFiName;
	
	
	private DoyogAPI doyogApi;

	/**
	 * Seconds left before the attempt counts as failed; starting at 80, the poller gets about 160
	 * half-second checks.
	 */
	private int times = 80;

	private boolean connetSuccess = false;
	
	MediaPlayer mediaPlayer;
	/**
	 * 1 means loop the ringing sound and stop smart link when the screen pauses; any other value
	 * skips both.
	 */
	int playRing = 0;
	
	/**
	 * 1 means that, after a new connection succeeds, all device items are fetched and MainActivity
	 * is opened with them.
	 */
	private int APIP = 0;
	
	private int MaxItem = 50;
	/**
	 * Filled by DoyogLibGetAllDeviceItem on a worker thread; slots left null are skipped when the
	 * list is built in message 4.
	 */
	private DoyogAPI.DevicePerItem devItems[] = new DoyogAPI.DevicePerItem[MaxItem];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_addsept5);
		// Missing int extras default to 0, which turns off the Wi-Fi change, ringing and APIP
		// branches.
		deviceId = getIntent().getStringExtra("deviceId");
		modifyWiFi = getIntent().getIntExtra("modifyWiFi", 0);
		modifyWiFiName = getIntent().getStringExtra("modifyWiFiName");
		playRing = getIntent().getIntExtra("playRing", 0);
		APIP = getIntent().getIntExtra("APIP", 0);
		
		
		handler = new UiHandler();

		initTitleBar();
		initView();
		doyogApi = DoyogAPI.getInstance();
		// Any exception while the player is set up is swallowed, so the wait goes on without
		// sound.
		if (playRing == 1) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(Utils.DEVICE_RINGING_PATH + "Ringing.wav");
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}
		new Thread(new UpdateTimeThread()).start();
		new Thread(new getStatusThread()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Commend.exitApp) {
			finish();
		}
		// Registered on every resume, so this screen takes SDK callbacks back after another screen
		// has set itself.
		doyogApi.setSDKCallBak(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is not restarted in onResume, so the ringing ends for good once the screen
		// leaves the front.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (playRing == 1) {
			doyogApi.DoyogLib_StopSmartLink();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown and the polling, so nothing more is posted once the screen is gone.
		connetSuccess = true;
		times = 0;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	private void initTitleBar() {
		sept_title_bar = (TitleBarView) findViewById(R.id.sept_title_bar);
		sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		sept_title_bar.setTitleText(R.string.title_bindingdevice);
		sept_title_bar.setBtnLeftImage(R.drawable.back);

		sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		// From KitKat on, the status bar is made translucent and the title bar is pushed down by
		// the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			sept_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	public void initView() {
		timeText = (TextView) findViewById(R.id.timeText);
	}

	// Polls the device link state until it succeeds or the countdown runs out
	class getStatusThread extends Thread{
		@Override
		public void run(){
			// Ends when the countdown hits 0, whether from UpdateTimeThread, case 3 or onDestroy,
			// or on the first successful check.
			while (times > 0) {
				try {
					Thread.sleep(500);
					
					// Only a result of 1 counts as linked; any other value keeps the loop polling
					// until the countdown ends.
					int Successed = doyogApi.DoyogLibCheckDeviceLinkSuccessed(deviceId);
					Log.i("DoyogAPI", "DoyogLibCheckDeviceLinkSuccessed:"+Successed);
					if(Successed == 1) {
						handler.sendEmptyMessage(2);
						break;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	class UpdateTimeThread extends Thread {
		@Override
		public void run() {
			// connetSuccess is set in case 2 and in onDestroy on the UI thread. This loop stops
			// after it sees true.
			while (!connetSuccess) {
				try {
					Thread.sleep(1000);
					// With times at 80, the 80th tick brings it to 0 and posts message 3; earlier
					// ticks post 1 to redraw the label.
					times--;
					// The connetSuccess check keeps a late tick from reporting failure after
					// success has already been handled.
					if (times <= 0 && !connetSuccess) {
						handler.sendEmptyMessage(3);
						break;
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread, which is the main
	 * thread in onCreate.
	 */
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
				// Shows the remaining seconds, for example "42S".
				timeText.setText(""+ times+ "S");
				break;

			case 2:
				// Stops the countdown; the poller has already left its loop after posting this
				// message.
				connetSuccess = true;
				ToastMessage(R.string.wifi_setting_success);
				// A Wi-Fi change records only the new network name. A new connection sets
				// connetWiFiSuccess and, with APIP set, leaves the screen open until message 4
				// arrives.
				if(modifyWiFi == 1){
					Commend.updateDeviceWiFi = modifyWiFiName;
				}else{
					if(APIP == 1){
						Commend.connetWiFiSuccess = true;
						new Thread(new getAllDeviceThread()).start();
						break;
					}
					Commend.connetWiFiSuccess = true;
				}
				finish();
				break;

			case 3:
				// Setting times to 0 also ends the poll loop.
				times = 0;
				ToastMessage(R.string.wifi_setting_fail);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case 4:
				// Copies each non-null device item into a DeviceInfo holding its id and alias.
				ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
				for (int i = 0; i < devItems.length; i++) {
					if (devItems[i] != null) {
						Log.i("DoyogAPI", "---IP---DEVICE:" + devItems[i].deviceId+"-"+ devItems[i].deviceAlias);
						DeviceInfo deviceinfo = new DeviceInfo();
						deviceinfo.setDeviceAlias(devItems[i].deviceAlias);
						deviceinfo.setDeviceId(devItems[i].deviceId);
						deviceItems.add(deviceinfo);
					}
				}
				deviceItems.size();
				
				// Closes the earlier setup screens before MainActivity is opened with the list
				// under the "deviceList" extra.
				DeviceAddSetp4Activity.ste4Instance.finish();
				PlayerAPActivity.apInstance.finish();
				if(DeviceIPSettingActivity.apSetiingInstance != null){
					DeviceIPSettingActivity.apSetiingInstance.finish();
				}
				Intent intent = new Intent(DeviceAddSetp5Activity.this, MainActivity.class);
				intent.putExtra("deviceList", deviceItems);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
				break;
			}
		}
	}

	
	class getAllDeviceThread extends Thread {
		@Override
		public void run() {
			// Fills devItems before posting 4, so the handler reads the filled array.
			doyogApi.DoyogLibGetAllDeviceItem(devItems);
			handler.sendEmptyMessage(4);
		}
	}
	
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int networkState) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+devId+",status:"+networkState);
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] mediaData, int nLenght) {
		Log.i("DoyogAPI", "GetAudioStreamData---");		
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] mediaData, int nLenght, int sizeType, int dataType,
			int timeStamp) {
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalBytes, int sentBytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// A download counts as finished when all bytes are sent, for example 2048 of 2048.
		if (totalBytes == sentBytes) {
			DownloadManager.getInstance().downloadDone(filename, devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		// Push notifications from any device are passed on to Utils.MessageNotify.
		Utils.MessageNotify(DeviceAddSetp5Activity.this, devId, text);
	}

}
