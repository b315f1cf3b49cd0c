/*
 * Loads one device's settings on a background thread when the screen opens: its current settings,
 * firmware version, memory card status and card space. It then posts message 1 (success) or 2
 * (failure) to UiHandler, which fills the views on the UI thread. Worker threads and SDK callbacks
 * write shared fields such as curSettingValue, sdcardStatus, totalR and freeR, and the handler
 * reads them only after the matching message arrives. Toggling the work-light switch sends the new
 * state from a worker thread; its result comes back as message 5. Card events from the SDK update
 * the card row through message 4, and tapping that row opens DeviceSDcardActivity only while the
 * card status is 1.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.ttcam.R;

/*
 * 设备信息
 */
public class DeviceAPSettingActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,View.OnClickListener{

	/**
	 * Changes to this switch are sent to the device, except while message 1 applies the loaded
	 * settings, which initCheck marks (see the listener below).
	 */
	private UISwitchButton worklightSwitch;//外部有线工作灯switch
	private TextView device_version_text;//固件版本号
	private RelativeLayout device_sdcard_layout;//存储卡layout
	private LoadingDialog LoadingDlg; //loading 动画
	private TitleBarView setting_title_bar;
	private TextView device_sdcard_text;//存储卡
	/**
	 * Filled in place by DoyogLibQueryCurrentSetting on the query thread; message 1 reads
	 * WorkLight_OnOff from it and onClick reads rec_mode.
	 */
	private CurSettingValue curSettingValue;
	private String DEVICE_ID;//设备ID
	private DoyogAPI doyogApi;
	private UiHandler handler;
	/**
	 * 1 means the settings query succeeded; any other value leads to message 2.
	 */
	private int apiResult;
	private String deviceVersion = "";
	/**
	 * Starts true so that the first switch change is consumed without being sent; messages 1 and 2
	 * both clear it.
	 */
	private boolean initCheck = true;
	private boolean switchRevert = false;//设置失败回退中，此时的变化不发送到设备
	//存储卡信息
	private Long totalR = (long) 0;
	private Long freeR =  (long) 0;
	/**
	 * 0 shows sdcard_status0, 1 shows the free space and lets the card row open, and any other
	 * value shows sdcard_status2. It starts at 1, so the row can be tapped before the query
	 * returns.
	 */
	private int sdcardStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceap_setting);
		DEVICE_ID = getIntent().getStringExtra("deviceId");
		doyogApi = DoyogAPI.getInstance();
		doyogApi.setSDKCallBak(this);
		initView();
		// The handler and curSettingValue must exist before the query thread starts, because that
		// thread fills one and posts to the other.
		handler = new UiHandler();
		curSettingValue = new CurSettingValue();
		// Closed by message 1 or 2 when the query thread finishes.
		LoadingDlg.showDialog();
		new Thread(new GetSettingInfoThread()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again so that SDK callbacks reach this screen after it returns to the front,
		// in case another screen set its own callback while this one was covered.
		doyogApi.setSDKCallBak(this);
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
		setting_title_bar = (TitleBarView)findViewById(R.id.setting_title_bar);
		setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		setting_title_bar.setTitleText(R.string.title_device_setting);
		setting_title_bar.setBtnLeftImage(R.drawable.back);
		setting_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		//android 4.4及以上版本
		if(Build.VERSION.SDK_INT >= 19){
			Window window = getWindow();
			//状态栏透明化
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// With the status bar made transparent, the title bar is pushed down by the status
			// bar's height so it is not drawn underneath it.
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			setting_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	public void initView() {
		initTitleBar();
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		device_sdcard_layout = (RelativeLayout) findViewById(R.id.device_sdcard_layout);
		device_sdcard_layout.setOnClickListener(this);
		//有线指示灯
		worklightSwitch = (UISwitchButton) findViewById(R.id.switch_worklignt);
		worklightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change while message 1 applies the queried state is not sent back to the
				// device as a command; every change after that is the user's.
				if(initCheck){
					initCheck = false;
				}else if(!switchRevert){
					// Sent off the UI thread; the result comes back as message 5.
					new SetWorkLightThread(isChecked ? 1 : 0).start();
				}
			}

		});

		device_version_text = (TextView)findViewById(R.id.device_version_text);//设备固件版本
		device_sdcard_text = (TextView)findViewById(R.id.device_sdcard_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.device_sdcard_layout:
				// Status 0 or any other non-1 value makes the tap do nothing.
				if(sdcardStatus==1){
					Intent sdcardIntent = new Intent(DeviceAPSettingActivity.this,DeviceSDcardActivity.class);
					sdcardIntent.putExtra("deviceId", DEVICE_ID);
					// Passed as Long extras in bytes, as last parsed; they are 0 if no space
					// string has been parsed yet.
					sdcardIntent.putExtra("totalR", totalR);
					sdcardIntent.putExtra("freeR", freeR);
					// The loaded rec_mode, labelled as DeviceIPSettingActivity labels it.
					sdcardIntent.putExtra("curRecMode", curSettingValue.rec_mode == 1 ? getResources().getString(R.string.rec_mode1)
							: curSettingValue.rec_mode == 2 ? getResources().getString(R.string.rec_mode2) : "");
					startActivity(sdcardIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			default:
				break;

		}
	}

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+devId+",status:"+status);
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:"+devId+",name:"+name+",status:"+status);
		//sdcard事件名称  1=SDCard 
		if(name==1){
			// Message 4 is posted without fetching the card space again. Status -1 falls to the
			// handler's last branch, so the row shows sdcard_status2.
			if(status==-1||status==0){
				//sdcard--失败
				sdcardStatus = status;
				handler.sendEmptyMessage(4);
			}else if(status==1){
				//sdcard--成功
				sdcardStatus = status;
				// The card space is fetched again on a new thread, which posts message 4 once
				// totalR and freeR are updated.
				new Thread(new GetSDCardInfoThread()).start();
			}
		}
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] bytes, int len) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] encData, int dataLen,
			int sizeType, int dataType, int timestamp) {

	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String savedPath,
			int totalBytes, int currentBytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// A download counts as done once the reported current bytes equal the total.
		if(totalBytes == currentBytes){
			DownloadManager.getInstance().downloadDone(savedPath, devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId , int msgType, String msgContent) {
		Utils.MessageNotify(this, devId, msgContent);
	}

	/**
	 * 获取设备设置信息
	 */
	class GetSettingInfoThread implements Runnable{

		@Override
		public void run() {
			// This is a blocking SDK call, which is why it runs off the UI thread. Version, disk
			// status and card space are fetched only if it returns 1.
			apiResult = doyogApi.DoyogLibQueryCurrentSetting(curSettingValue, DEVICE_ID);
			Log.i("DoyogAPI", "获取设备设置信息 result："+(apiResult==1?"成功":"失败"));
		    if(apiResult==1){
		    	deviceVersion = doyogApi.DoyogLibGetDeviceVersion(DEVICE_ID);
		    	Log.i("DoyogAPI", "获取当前固件版本:"+deviceVersion);
		    	//获取存储卡状态信息
		    	sdcardStatus = doyogApi.DoyogLibGetDeviceDiskStatus(DEVICE_ID);
		    	Log.i("DoyogAPI", "获取存储卡状态：sdcardStatus:"+sdcardStatus);
		    	// 获取存储卡空间信息
		    	// "total=4142481408,free=3935981632"
		    	String sdStr  = doyogApi.DoyogLibGetCardFreeSpaceS(DEVICE_ID);
		    	// For "total=4142481408,free=3935981632", the split on ',' gives two pairs, and
		    	// each split on '=' sets totalR=4142481408 and freeR=3935981632. Keys other than
		    	// total and free are ignored.
		    	if(!"".equals(sdStr)){
		    		String[] strs = sdStr.split(",");
		    		for (String str : strs) {
		    			if(!"".equals(str)){
		    				String[] keyValue = str.split("=");
		    				// A pair without '=' or with a non-numeric value throws here; it is
		    				// skipped and the earlier value is kept.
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
		    	
		    	Log.i("DoyogAPI", "获取存储卡信息："+sdStr+"总容量:" + totalR +",剩余容量:"+freeR);
		    	// Posted only after every field is written, so message 1 reads the finished
		    	// values.
		    	handler.sendEmptyMessage(1);
		    }else{
		    	handler.sendEmptyMessage(2);
		    }
			
		}
	}
	
	/**
	 * 格式化存储卡
	 */
	class FormatSDcardThread extends Thread{
		@Override
		public void run() {
			int result = doyogApi.DoyogLibFormatCard(DEVICE_ID);
			if(result==1){
				// After a successful format request, disk status is polled once per second until
				// it reports 1 or 11 checks have passed, about 11 seconds.
				int checkTimes = 0;
				while(true){
					checkTimes ++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int formarStatus = doyogApi.DoyogLibGetDeviceDiskStatus(DEVICE_ID);
					if(formarStatus == 1 || checkTimes == 11){
						break;
					}
				}
			}
			Message msg = new Message();
			msg.what = 3;
			// arg1 carries the format call's own result, not the last polled status, so a poll
			// that never reached 1 still reports success if the request returned 1.
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 设置指示灯：1 开启，0 关闭
	 */
	class SetWorkLightThread extends Thread{
		private int onOff;
		public SetWorkLightThread(int onOff){
			this.onOff = onOff;
		}
		@Override
		public void run() {
			int result = doyogApi.DoyogLibSetWorkLight(onOff, DEVICE_ID);
			Log.i("DoyogAPI", (onOff==1?"开启":"关闭")+"指示灯:"+(result==1?"成功":"失败"));
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = result;
			// arg2 carries the requested state, so message 5 can restore the opposite position;
			// for example, a failed turn-on (1) sets the switch back to off.
			msg.arg2 = onOff;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 新开线程获取存储卡空间信息
	 */
	class GetSDCardInfoThread implements Runnable{

		@Override
		public void run() {
			// 获取存储卡空间信息
    		// "total=4142481408,free=3935981632"
    		String sdStr  = doyogApi.DoyogLibGetCardFreeSpaceS(DEVICE_ID);
    		if(!"".equals(sdStr)){
    			String[] strs = sdStr.split(",");
    			for (String str : strs) {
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
    		
    		Log.i("DoyogAPI", "获取存储卡信息："+sdStr+"总容量:" + totalR +",剩余容量:"+freeR);
    		// Message 4 redraws the card row from the updated freeR and the current sdcardStatus.
    		handler.sendEmptyMessage(4);
		}
	}
	
	/*******************************UI Handler*********************************/
	/**
	 * 处理API线程Post过来的处理结果
	 *
	 */
	class UiHandler extends Handler{

		/**
		 * The no-argument Handler constructor binds to the looper of the creating thread; it is
		 * built in onCreate on the main thread, so handleMessage runs on the UI thread.
		 */
		public UiHandler() {
			super();
		}

		public UiHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://获取设备信息
					LoadingDlg.closeDialog();
					if(curSettingValue.WorkLight_OnOff == 1){
						worklightSwitch.setChecked(true);
					}else{
						worklightSwitch.setChecked(false);
					}
					// Cleared here as well, in case setChecked above did not call the listener
					// because the state was unchanged.
					initCheck = false;
					device_version_text.setText(deviceVersion);
					if(sdcardStatus==0){
						//sdcard0--失败
						device_sdcard_text.setText(R.string.sdcard_status0);
					}else if(sdcardStatus==1){
						//sdcard1--成功 
						device_sdcard_text.setText("剩余:"+freeR/1024/1024+ "M");
					}else{
						//sdcard2--初始化
						device_sdcard_text.setText(R.string.sdcard_status2);
					}
					break;
				case 2://获取设备信息失败
					LoadingDlg.closeDialog();
					// Cleared so that the user's first toggle is sent even though no loaded state
					// was applied.
					initCheck = false;
					ToastMessage(R.string.getSettingInfo_fail);
					break;
				case 3:
					LoadingDlg.closeDialog();
					if(msg.arg1 == 1){
						ToastMessage(R.string.sccard_format_success);
					}else{
						ToastMessage(R.string.sccard_format_fail);
					}
					break;
				case 4:
					// Closing is harmless when the dialog is not showing, since card events can
					// post this message at any time. The row text follows the same three cases as
					// message 1.
					LoadingDlg.closeDialog();
					if(sdcardStatus==0){
						//sdcard0--失败
						device_sdcard_text.setText(R.string.sdcard_status0);
					}else if(sdcardStatus==1){
						//sdcard1--成功 
						device_sdcard_text.setText("剩余:"+freeR/1024/1024+ "M");
					}else{
						//sdcard2--初始化
						device_sdcard_text.setText(R.string.sdcard_status2);
					}
					break;
				// Message 5 is the work light's result: on failure (0) the switch is set back to its
				// previous position without sending that change.
				case 5:
					if(msg.arg1 == 0){
						ToastMessage(R.string.operator_fail);
						switchRevert = true;
						// Sets the switch opposite to the requested state while switchRevert is
						// true, so the listener does not send this change back to the device.
						worklightSwitch.setChecked(msg.arg2 != 1);
						switchRevert = false;
					}
					break;
				default:
					break;
			}
		}

	}
	
}
