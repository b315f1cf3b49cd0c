/*
 * Lists a camera's card files grouped by day and shows a loading dialog until the list is ready.
 * onCreate registers the screen for SDK callbacks, starts GetFileThread and schedules a 15 second
 * timeout that only closes the dialog. The thread fills `dataList` and posts message 1, and the
 * handler then builds the list adapter. Download progress callbacks tell DownloadManager when a
 * file has finished. onDestroy cancels the timer and unregisters the callback if it is still this
 * screen.
 */
package com.quamera.ipc.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;
import com.quamera.ipc.adapter.FileListViewAdapter;
import com.quamera.ipc.bean.FileGridViewEntity;
import com.quamera.ipc.bean.FileListViewEntity;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class DeviceFileActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack{
	private TitleBarView file_title_bar;
	
	private LoadingDialog LoadingDlg;
	private UiHandler handler;

	private ListView fileListview;
	/**
	 * Written by GetFileThread and read by the handler after message 1, so it is set before the
	 * adapter is built.
	 */
	private ArrayList<FileListViewEntity> dataList;
	private FileListViewAdapter listViewAdapter;
	
	private String deviceId;
	/**
	 * Built as a daemon timer, so its thread does not keep the process alive.
	 */
	private Timer timer;
	private DoyogAPI doyogApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_filedownload);
		
		initView();
		doyogApi = DoyogAPI.getInstance();
		doyogApi.setSDKCallBak(this);
		deviceId = getIntent().getStringExtra("deviceId");
		
		handler = new UiHandler();
		// Shown before the thread starts, so messages 1, 2 and 3 each have a dialog to close.
		LoadingDlg.showDialog();
		new Thread(new GetFileThread()).start();
		// Close the loading dialog after a timeout
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		// If the list arrives first, the later message 2 only closes the dialog again.
		timer.schedule(task, 15000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// Stops a timeout that has not yet fired from posting message 2 after the screen is gone.
		timer.cancel();
		// The screen below registers itself again when it resumes, which comes first.
		if (doyogApi.mSelf == this) {
			doyogApi.setSDKCallBak(null);
		}
	}

	private void initTitleBar() {
		file_title_bar = (TitleBarView) findViewById(R.id.file_title_bar);
		file_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		file_title_bar.setTitleText(R.string.setting_queryrecord);
		file_title_bar.setBtnLeftImage(R.drawable.back);

		file_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		// API level 19 is KitKat, from which the translucent status bar flag is used.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			file_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	public void initView() {
		initTitleBar();
		LoadingDlg = new LoadingDialog(DeviceFileActivity.this, com.quamera.ttcam.R.layout.dialog_loading);
		fileListview = (ListView) findViewById(R.id.fileListview);
	}

	/**
	 * Asks the device for its card files, as PlayerAPActivity's card page does, and groups them by
	 * day (the first 8 characters of the name) into dataList. Downloaded files get their local path.
	 */
	class GetFileThread implements Runnable {
		@Override
		public void run() {
			// Holds at most 3000 entries; only the first fileCount are read.
			FileItem[] fileitem = new FileItem[3000];
			int fileCount = doyogApi.DoyogLibGetAllFiles(null, null, 1, fileitem, deviceId);
			// A negative count reports failure through message 3, while a count of 0 gives an
			// empty list.
			if (fileCount < 0) {
				handler.sendEmptyMessage(3);
				return;
			}
			// Names of files already downloaded, used to give matching entries their local path.
			ArrayList<String> existFile = new TableDownloadFileInfoUtil(DeviceFileActivity.this).query();
			// Files whose names share the first 8 characters go in one group; the TreeMap keeps
			// the group keys in ascending string order.
			TreeMap<String, ArrayList<FileGridViewEntity>> days = new TreeMap<String, ArrayList<FileGridViewEntity>>();
			for (int i = 0; i < fileCount; i++) {
				String day = fileitem[i].filename.substring(0, 8);
				if (!days.containsKey(day)) {
					days.put(day, new ArrayList<FileGridViewEntity>());
				}
				FileGridViewEntity entity = new FileGridViewEntity();
				entity.setFilename(fileitem[i].filename);
				entity.setFilesize(fileitem[i].filesize);
				if (existFile.contains(fileitem[i].filename)) {
					// The local path is LOCAL_DATA_PATH with the file name appended.
					entity.setFileLocalPath(Utils.LOCAL_DATA_PATH + fileitem[i].filename);
				}
				days.get(day).add(entity);
			}
			ArrayList<FileListViewEntity> list = new ArrayList<FileListViewEntity>();
			// Walking the keys in TreeMap order sets the list order, one entry per group.
			for (String day : days.keySet()) {
				FileListViewEntity dayEntity = new FileListViewEntity();
				dayEntity.setDate(day);
				dayEntity.setGridviewdatas(days.get(day));
				list.add(dayEntity);
			}
			dataList = list;
			handler.sendEmptyMessage(1);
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
			// Message 1 lists the files of dataList, 2 only closes the dialog and 3 reports a failure.
			case 1:
				LoadingDlg.closeDialog();
				// The adapter gets this handler as well, so messages it posts reach this switch;
				// any what code other than 1 to 3 does nothing here.
				listViewAdapter = new FileListViewAdapter(DeviceFileActivity.this, getLayoutInflater(), dataList, handler);
				fileListview.setAdapter(listViewAdapter);
				break;

			case 2:
				LoadingDlg.closeDialog();
				break;
			case 3:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.getfile_fail);
				break;
			}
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
		// A transfer is done only when sentBytes equals totalBytes, and then DownloadManager is
		// told which file and device it was.
		if (totalBytes == sentBytes) {
			DownloadManager.getInstance().downloadDone(filename, devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		Utils.MessageNotify(DeviceFileActivity.this, devId, text);
	}
}
