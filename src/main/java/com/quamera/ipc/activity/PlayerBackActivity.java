/*
 * Plays back a recorded video file from a device through the DoyogAPI SDK. Playback starts on a
 * worker thread, and frames then arrive through the SDK callback. Each frame is copied into a
 * bitmap sized by a resolution index and drawn stretched over a full-screen SurfaceView. Frame
 * timestamps drive the time label, the seek bar and the end of playback. Seek, pause/resume,
 * capture and stop each make their SDK or file call off the UI thread and report back to UiHandler
 * with a numbered message. Frame copying and capture share the bitmap under the activity's
 * monitor.
 */
package com.quamera.ipc.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ttcam.R;

import java.nio.ByteBuffer;

public class PlayerBackActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,
		SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Stays true until the first frame is drawn. While it is true, pause and seek are refused, and
	 * that first frame clears it and hides the progress bar through message 1.
	 */
	private boolean showLoading = true;
	private String filename;
	private String deviceId;
	/**
	 * Resolution index read from the intent; it defaults to 0, which initVideoBitSize maps to
	 * 1920x1080.
	 */
	private int videoReselution;
	/**
	 * File length in seconds, compared against frame timestamps divided by 1000; it is 0 when the
	 * intent lacks "flength".
	 */
	private int totalLength;
	private boolean isPause = false;
	private SurfaceView surfaceView_video;
	private SurfaceHolder mSurfaceHolder;
	private DoyogAPI doyogApi;
	/**
	 * Null source rectangle, so drawBitmap takes the whole bitmap each time.
	 */
	private Rect RectOfRegion;
	/**
	 * Destination covering the full display in pixels, so frames are stretched to the screen
	 * whatever their aspect ratio.
	 */
	private RectF RectOfScale;
	private Bitmap VideoBit;
	private int surfaceWidth;
	private int surfaceHeight;
	// ui
	private RelativeLayout capture_btn, back_btn, play_btn;
	private TextView file_name, playing_time, total_time;
	private ProgressBar loading_pb;
	private SeekBar progress_seekbar;
	private ImageView backPlay_icon;
	private LoadingDialog LoadingDlg;
	private int curProgress = 0;
	/**
	 * Index of the bitmap size currently allocated, compared with every frame's size_type to
	 * decide when to reallocate.
	 */
	private int curVideoReselution = 0;
	/**
	 * Whole seconds of the last frame's timestamp, read by UiHandler for the label and the seek
	 * bar.
	 */
	private int curPlayTime = 0;
	private UiHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("PlayerBackActivity", "videoReselution:" + videoReselution);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_backplay);
		deviceId = this.getIntent().getStringExtra("deviceId");
		filename = this.getIntent().getStringExtra("filename");
		videoReselution = this.getIntent().getIntExtra("videoReselution", 0);
		totalLength = this.getIntent().getIntExtra("flength", 0);
		Log.i("PlayerBackActivity", "videoReselution:" + videoReselution);

		handler = new UiHandler();
		initView();
		// 实例化出DoyogAPI对象
		doyogApi = DoyogAPI.getInstance();

		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		surfaceWidth = dm.widthPixels;
		surfaceHeight = dm.heightPixels;
		RectOfRegion = null;
		// This 640x360 bitmap is kept only if the intent index falls outside 0 to 6;
		// initVideoBitSize replaces it otherwise.
		VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
		RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);

		initVideoBitSize(videoReselution);

		curVideoReselution = videoReselution;
		file_name.setText(filename);
		total_time.setText("/" + getTimeFormat(totalLength));
		progress_seekbar.setProgress(2);

		loading_pb.setVisibility(View.VISIBLE);
		// 显示回调接口的方法进行监听
		doyogApi.setSDKCallBak(this);
		// 调用回访接口回看录像文件
		new Thread(new startVideoPlay()).start();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true; the screen is closed later by message 2, once the
		// stop call on the worker thread returns.
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LoadingDlg.showDialog();
			// 结束录像文件的播放
			new Thread(new stopVideoPlay()).start();
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	public void initView() {
		loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);

		surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
		mSurfaceHolder = surfaceView_video.getHolder();
		mSurfaceHolder.addCallback(this);

		capture_btn = (RelativeLayout) findViewById(R.id.capture_btn);
		capture_btn.setOnClickListener(this);
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		play_btn = (RelativeLayout) findViewById(R.id.play_btn);
		play_btn.setOnClickListener(this);

		file_name = (TextView) findViewById(R.id.file_name);
		playing_time = (TextView) findViewById(R.id.playing_time);
		total_time = (TextView) findViewById(R.id.total_time);
		progress_seekbar = (SeekBar) findViewById(R.id.progress_seekbar);
		backPlay_icon = (ImageView) findViewById(R.id.backPlay_icon);

		progress_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
	}

	/** 初始化视频的尺寸，用于将传递过来的视频帧数据转换成对应的Bitmap格式 **/
	public void initVideoBitSize(int index) {
		switch (index) {
		case 0:
			VideoBit = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
			break;
		case 1:
			VideoBit = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
			break;
		case 2:
			VideoBit = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
			break;
		case 3:
			VideoBit = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
			break;
		case 4:
			VideoBit = Bitmap.createBitmap(2560, 1440, Bitmap.Config.RGB_565);
			break;
		case 5:
			VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
			break;
		case 6:
			VideoBit = Bitmap.createBitmap(3840, 2160, Bitmap.Config.RGB_565);
			break;
		default:
			break;
		}
	}

	/**
	 * Formats seconds as zero-padded mm:ss with minutes uncapped, e.g. 7 gives "00:07", 75 gives
	 * "01:15" and 3725 gives "62:05".
	 */
	public String getTimeFormat(int times) {
		String totalStr = "";
		if (times < 60) {
			if (times < 10)
				totalStr = "00:0" + times;
			else
				totalStr = "00:" + times;
		} else {
			int min = times / 60;
			int sec = times % 60;

			if (min < 10) {
				totalStr += "0" + min + ":";
			} else {
				totalStr += min + ":";
			}

			if (sec < 10) {
				totalStr += "0" + sec;
			} else {
				totalStr += sec;
			}
		}
		if ("".equals(totalStr)) {
			totalStr = "00:00";
		}
		return totalStr;
	}

	// **********************************回调接口的函数实现************************************//
	// 回调改写函数——>当前设备项名称回调的函数
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:"
				+ devAlias);
	}

	// 回调改写函数——设备的网络连接状态的回调函数
	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId
				+ ",status:" + status);
	}

	// 回调改写函数——设备通知状态的回调函数
	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:" + devId
				+ ",status:" + status);
	}

	// 回调改写函数——设备将采集到的音频信号传送过来的回调函数
	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
	}

	// 回调改写函数——设备将采集到的视频信号传送过来的回调函数
	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length,
			int size_type, int data_type, int timestamp) {
		// lockCanvas returns null while the surface is not ready; the frame is then dropped, but
		// its timestamp still updates the play time below.
		Canvas canvas = mSurfaceHolder.lockCanvas(null);
		if (canvas != null) {

			// Only the first frame that is actually drawn reaches this branch, and data_type is
			// passed along in arg1.
			if (showLoading) {
				showLoading = false;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = data_type;
				handler.sendMessage(msg);
			}
			try {
				// A change of size_type reallocates VideoBit before the copy so the pixel count
				// matches the new frame; an index outside 0 to 6 keeps the previous bitmap. A
				// capture being saved holds the lock, so the frame waits for it.
				synchronized (this) {
					if (curVideoReselution != size_type) {
						curVideoReselution = size_type;
						initVideoBitSize(curVideoReselution);
					}
					canvas.drawColor(Color.BLACK);
					ByteBuffer buff = ByteBuffer.wrap(data);
					buff.rewind();
					// The frame is copied as raw RGB_565 pixels at 2 bytes each, so data must hold
					// at least the bitmap's byte count, e.g. 1280x720 needs 1,843,200 bytes, or
					// copyPixelsFromBuffer throws, and the canvas is still unlocked.
					VideoBit.copyPixelsFromBuffer(buff);
					buff.position(0);
				}
				canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
			} finally {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
		// 处理时间
		int playSecond = timestamp / 1000;
		// Message 6 is sent only when the second changes, so the UI updates at most once per
		// elapsed second, not once per frame.
		if (playSecond != curPlayTime) {
			curPlayTime = playSecond;
			handler.sendEmptyMessage(6);
			// Playback counts as finished at either of the last two seconds, e.g. 119 or 120 for a
			// 120-second file.
			if (curPlayTime == totalLength
					|| curPlayTime == totalLength - 1) {
				handler.sendEmptyMessage(8);
			}
		}
	}

	// 回调改写函数——下载文件回调函数
	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename,
			int totalbytes, int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// The download is reported done only when the sent count equals the total, so any earlier
		// progress call does nothing beyond the log.
		if (totalbytes == sentbytes) {
			// 下载文件成功，通知回调程序
			DownloadManager.getInstance().downloadDone(filename, devId);
		}
	}

	// 回调改写函数——推送信息回调函数
	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		Utils.MessageNotify(this, devId, text);
	}

	// 实现定制SurfaceView的接口方法
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	// 声明点击事件的函数处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_btn:// 截屏操作
			LoadingDlg.showDialog();
			new Thread(new CaptureThread()).start();
			break;
		case R.id.play_btn:// 暂停/播放
			// Pause and resume need a running stream, which the first drawn frame signals.
			if (showLoading) {
				ToastMessage(R.string.Toast_devicenot_connect);
				return;
			}
			int result = 0;
			// This screen uses command codes 1 start, 2 pause, 3 resume and 0 stop. isPause and
			// the icon flip whatever the call returns.
			if (isPause) {
				// 调用播放接口接续播放录像文件
				result = doyogApi.DoyogLibPlaybackMovieFile(3, filename,
						deviceId);
				Log.i("DoyogAPI", "录像文件继续:"
						+ (result == 1 ? "成功" : "失败"));
				isPause = false;
				backPlay_icon.setImageResource(R.drawable.playback_pause);
			} else {
				// 调用播放接口暂停播放录像文件
				result = doyogApi.DoyogLibPlaybackMovieFile(2, filename,
						deviceId);
				Log.i("DoyogAPI", "录像文件暂停:"
						+ (result == 1 ? "成功" : "失败"));
				isPause = true;
				backPlay_icon.setImageResource(R.drawable.playback_play);
			}
			break;
		case R.id.back_btn:// 返回按钮
			LoadingDlg.showDialog();
			// 结束录像文件的播放
			new Thread(new stopVideoPlay()).start();
			break;
		default:
			break;
		}
	}

	// 调用回访回放录像文件的线程
	public class startVideoPlay implements Runnable {

		@Override
		public void run() {
			// Runs off the UI thread because the SDK call is synchronous; its result decides
			// whether message 7 is sent.
			int result = doyogApi.DoyogLibPlaybackMovieFile(1, filename,
					deviceId);
			Log.i("DoyogAPI", "录像文件播放:" + (result == 1 ? "成功" : "失败"));
			if (result != 1) {
				handler.sendEmptyMessage(7);
			}

		}

	}

	// 调用回放 结束播放录像文件的线程
	public class stopVideoPlay implements Runnable {

		@Override
		public void run() {
			int result = doyogApi.DoyogLibPlaybackMovieFile(0, filename,
					deviceId);
			Log.i("DoyogAPI", "录像文件停止:" + (result == 1 ? "成功" : "失败"));
			// Message 2 is sent whatever the stop result, so the screen closes even when stopping
			// fails.
			handler.sendEmptyMessage(2);
		}

	}

	// 调用回访设置回访文件播放的位置
	public class setPlayPosition implements Runnable {
		/**
		 * Target position in seconds, passed to DoyogLibSetMoviePosition.
		 */
		private int postion;
		private int curProgress;

		public setPlayPosition(int postion, int curProgress) {
			this.postion = postion;
			this.curProgress = curProgress;
		}

		@Override
		public void run() {
			int result = doyogApi.DoyogLibSetMoviePosition(filename, postion,
					deviceId);
			Log.i("DoyogAPI", "设置播放文件的位置:" + postion + "秒"
					+ (result == 1 ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}

	}

	/*** 判断SeekBar的值的调整 ****/
	class OnSeekBarChangeListenerImp implements
			android.widget.SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (showLoading) {
				ToastMessage(R.string.Toast_devicenot_connect);
				return;
			}
			LoadingDlg.showDialog();
			int curProgress = seekBar.getProgress();
			// The seek bar progress is treated as a percentage of the file, e.g. 40 of a
			// 300-second file gives 120 seconds; integer division rounds down.
			int curSecond = (totalLength * curProgress) / 100;
			new Thread(new setPlayPosition(curSecond, curProgress)).start();
		}

	}

	/**
	 * Plays the shutter sound, saves the current frame and then reports message 4 when VideoBit
	 * exists or 5 when it is null.
	 */
	class CaptureThread extends Thread {

		@Override
		public void run() {
			Utils.shootSound(PlayerBackActivity.this);
			if (VideoBit != null) {
				// Saves the bitmap currently holding the last copied frame, while no new frame is
				// copied into it.
				synchronized (PlayerBackActivity.this) {
					BitmapUtil.caputureOneFile(VideoBit);
				}
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper; SDK callbacks and worker threads post all view changes here.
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
				loading_pb.setVisibility(View.GONE);
				break;
			// Stop finished: closes the dialog and leaves with a slide-out animation.
			case 2:
				LoadingDlg.closeDialog();
				PlayerBackActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			// Seek finished: arg1 holds the SDK result, and only 1 counts as success.
			case 3:
				LoadingDlg.closeDialog();
				if (msg.arg1 != 1) {
					ToastMessage(R.string.setting_fail);
				}
				break;
			case 4:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_succ);
				break;
			case 5:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_fail);
				break;
			case 6:
				String curTimeStr = getTimeFormat(curPlayTime);
				playing_time.setText(curTimeStr);
				// 总时长未知时不计算进度，避免除以零
				int progress = totalLength > 0 ? (curPlayTime * 100) / totalLength : 0;
				progress_seekbar.setProgress(progress);
				break;
			case 7:
				ToastMessage(R.string.backFile_playFail);
				finish();
				break;
			case 8:
				// Both of the last two seconds send this; only the first closes the screen.
				if (!isFinishing()) {
					ToastMessage(R.string.backFile_playend);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

}
