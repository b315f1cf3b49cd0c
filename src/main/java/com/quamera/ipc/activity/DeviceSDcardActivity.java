/*
 * Shows the SD card size and free space and the recording mode of the device passed in the intent
 * extras, and lets the user format the card or pick one of two recording modes. Each device call
 * runs on a worker thread that posts a code to UiHandler on the main thread: 1 and 2 for format
 * success and failure, 3 to redraw the sizes, 4 for a record mode result carrying the SDK result
 * in arg1 and the mode in arg2. A successful format starts GetSDcardInfoThread, which re-reads the
 * sizes and posts 3. The activity registers itself as the SDK callback in onCreate and unregisters
 * in onDestroy.
 */
package com.quamera.ipc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.CustomDialog;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.ActionSheetDialog;
import com.quamera.ttcam.R;

public class DeviceSDcardActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,View.OnClickListener {

	private TitleBarView sdcard_title_bar;
	private RelativeLayout sdcardFormat_btn,device_recordmode_layout;
	
	private TextView sdcard_full_text,sdcard_free_text,device_recordmode_text;

	private LoadingDialog LoadingDlg;
	private DoyogAPI doyogApi;
	private CustomDialog.Builder ibuilder;
	private  UiHandler handler;
	
	private String deviceId = "";
	/**
	 * Sizes in bytes, shown as whole megabytes by integer division: 2147483648 bytes becomes
	 * "2048M". Worker threads write them and the handler reads them.
	 */
	Long totalR = 0L,freeR=0L;
	/**
	 * Holds the shown label rather than a mode number; the action sheet compares it with the
	 * localized mode strings to skip a request for the mode already set.
	 */
	private String curRecMode = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_sdcard);
		
		initView();
		
		deviceId = getIntent().getStringExtra("deviceId");
		// A missing extra defaults to 0, which shows as "0M".
		totalR = getIntent().getLongExtra("totalR", 0);
		freeR = getIntent().getLongExtra("freeR", 0);
		curRecMode = getIntent().getStringExtra("curRecMode");
		
		handler = new UiHandler();
		doyogApi = DoyogAPI.getInstance();
		// Routes SDK callbacks to the Resp* and Get* methods below while this screen is open.
		doyogApi.setSDKCallBak(this);	
		
		sdcard_full_text.setText(totalR / 1024 / 1024 + "M");
		sdcard_free_text.setText(freeR / 1024 / 1024 + "M");
		device_recordmode_text.setText(curRecMode);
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
		// The screen below registers itself again when it resumes, which comes first.
		if (doyogApi.mSelf == this) {
			doyogApi.setSDKCallBak(null);
		}
	}

	
	private void initTitleBar() {
		
		sdcard_title_bar = (TitleBarView) findViewById(R.id.sdcard_title_bar);
		sdcard_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		
		sdcard_title_bar.setTitleText(R.string.setting_sdcard);
		sdcard_title_bar.setBtnLeftImage(R.drawable.back);
		sdcard_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			sdcard_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}
	
	public void initView() {
		initTitleBar();
		LoadingDlg= new LoadingDialog(this, R.layout.dialog_loading);
		sdcardFormat_btn = (RelativeLayout) findViewById(R.id.sdcardFormat_btn);
		sdcardFormat_btn.setOnClickListener(this);
		sdcard_full_text = (TextView) findViewById(R.id.sdcard_full_text);
		sdcard_free_text = (TextView) findViewById(R.id.sdcard_free_text);
		
		
		device_recordmode_layout = (RelativeLayout) findViewById(R.id.device_recordmode_layout);
		device_recordmode_layout.setOnClickListener(this);
		device_recordmode_text = (TextView) findViewById(R.id.device_recordmode_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_recordmode_layout:
			showRecModeSelectItem();
			break;
		case R.id.sdcardFormat_btn:
				// Formatting starts only from the positive button of this confirmation dialog; the
				// negative button's listener does nothing.
				new com.quamera.ipc.widget.AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice)).setMsg(getResources().getString(R.string.setting_sdcard_formatTips))
				 .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
					 
						@Override
						public void onClick(View v) {
							LoadingDlg.showDialog();
							new Thread(new FormatSDcardThread()).start();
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
	
	public void showRecModeSelectItem(){
		
		new ActionSheetDialog(this)

		.builder()

		.setTitle(getResources().getString(R.string.file_op_msg))

		.setCancelable(true)
		
		.setCanceledOnTouchOutside(true)

		.addSheetItem(getResources().getString(R.string.rec_mode1), ActionSheetDialog.SheetItemColor.Blue,

		new ActionSheetDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				// Picking the current label sends nothing; otherwise mode 1 or 2 is sent, and the
				// loading dialog is shown only when a thread really starts, so it pairs with the
				// close in code 4.
				if(!curRecMode.equals(getResources().getString(R.string.rec_mode1))){
					LoadingDlg.showDialog();
					new Thread(new setRecModeThread(1)).start();
				}

			}

		})
		
		.addSheetItem(getResources().getString(R.string.rec_mode2), ActionSheetDialog.SheetItemColor.Blue,

		new ActionSheetDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				if(!curRecMode.equals(getResources().getString(R.string.rec_mode2))){
					LoadingDlg.showDialog();
					new Thread(new setRecModeThread(2)).start();
				}
			}

		}).show();
		
	}

	
	/**
	 * Reads totalR and freeR from the device's reply, as DeviceIPSettingActivity does, then sends
	 * message 3, which redraws both sizes.
	 */
	class GetSDcardInfoThread extends Thread{

		@Override
		public void run() {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// "total=4142481408,free=3935981632"; a bad or unknown pair keeps the earlier value.
			String sdStr = doyogApi.DoyogLibGetCardFreeSpaceS(deviceId);
			// An empty reply leaves both sizes as they were, yet code 3 is still posted, so the
			// old values are drawn again.
			if (!"".equals(sdStr)) {
				for (String str : sdStr.split(",")) {
					String[] keyValue = str.split("=");
					// A pair without "=" throws on keyValue[1] and a non-numeric value throws in
					// Long.valueOf; both are swallowed so the loop goes on to the next pair.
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
			
			Log.i("DoyogAPI", "获取存储卡信息：totalR:"+totalR+",freeR:"+freeR+"-----deviceId:"+deviceId);
			
			handler.sendEmptyMessage(3);
			
		}
		
	}
	class FormatSDcardThread extends Thread{

		@Override
		public void run() {
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			/**格式化SD卡*/
			int result  = doyogApi.DoyogLibFormatCard(deviceId);
			
			// Only 1 counts as success; any other value shows the format failure toast.
			if(result == 1){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
			
		}
		
	}


	
	class UiHandler extends Handler{
		public UiHandler(){
		}
		
		public UiHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.sccard_format_success);
					// The format emptied the card, so its space is read again.
					new GetSDcardInfoThread().start();
					break;
				case 2:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.sccard_format_fail);
					break;
				case 3:
					LoadingDlg.closeDialog();
					sdcard_full_text.setText((totalR/1024/1024)+"M");
					sdcard_free_text.setText((freeR/1024/1024)+"M");
					break;
				case 4:
					LoadingDlg.closeDialog();
					// arg1 is the SDK result and only 1 counts as success; for arg2, 1 selects the
					// first mode label and any other value the second.
					if(msg.arg1 == 1){
						ToastMessage(R.string.modify_success);
						if(msg.arg2 == 1){
							curRecMode = getResources().getString(R.string.rec_mode1);
							device_recordmode_text.setText(getResources().getString(R.string.rec_mode1));
						}else{
							curRecMode = getResources().getString(R.string.rec_mode2);
							device_recordmode_text.setText(getResources().getString(R.string.rec_mode2));
						}
						// Copies the new label into the static field of DeviceIPSettingActivity so
						// that class holds the same mode.
						DeviceIPSettingActivity.curRecMode = curRecMode;
					}else{
						ToastMessage(R.string.modify_fail);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---"+"devId:"+devId+",devAlias:"+devAlias);
		
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---"+"devId:"+devId+",status:"+status);
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name,int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] data,int length) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data,int length, int size_type, int data_type,int timestamp) {
		
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes,int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		//下载完毕
		if(totalbytes == sentbytes){
			DownloadManager.getInstance().downloadDone(filename,devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String deviceId, int alarmType,String text) {
		/**获取某一设备的推送消息通知*/
		Utils.MessageNotify(DeviceSDcardActivity.this,deviceId,text);
	}
	
	/**
	 * Built with mode 1 or 2 from the action sheet; the mode travels in arg2 so the handler knows
	 * which label to show.
	 */
	class setRecModeThread implements Runnable{
		private int mode;
		public setRecModeThread(int mode){
			this.mode = mode;
		}
		
		@Override
		public void run() {

			// Takes the mode before the device id, unlike the other SDK calls here.
			int result = doyogApi.DoyogLibSetRecordMode(mode,deviceId);
			Log.i("DoyogAPI", "设置录像模式：result:"+result);
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = result;
			msg.arg2 = mode;
			handler.sendMessage(msg);
		}
		
	}
}
