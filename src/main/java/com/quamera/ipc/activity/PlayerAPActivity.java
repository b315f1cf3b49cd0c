/*
 * Shows the live stream of one camera, named by the deviceId extra, and lets the user change its
 * resolution, audio and night light, take snapshots, and browse, play back, download or delete the
 * recordings on its card. The activity registers itself as the SDK callback: GetVideoStreamData
 * copies each raw frame into VideoBit and draws it on the SurfaceView, GetAudioStreamData feeds an
 * AudioTrack, and the Resp methods report status, battery and download progress. Slow SDK calls
 * run on short-lived worker threads that post numbered messages to UiHandler, which updates the
 * views on the main looper. A watchdog thread started in each onResume counts seconds without
 * frames, asks for a stream restart every six of them and shows a reconnect button after sixty.
 * deviceType 1 selects AP mode, where back needs a double press and a refresh button re-detects
 * the network mode; other values give IP mode.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.DoyogSDKCallBack;
import com.velrenor.sdk.FileItem;
import com.quamera.ipc.adapter.AlbumGridViewAdapter;
import com.quamera.ipc.adapter.AlbumPagerAdapter;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DataUtil;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.GraphicItem;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.ActionSheetDialog;
import com.quamera.ipc.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.quamera.ipc.widget.ActionSheetDialog.SheetItemColor;
import com.quamera.ttcam.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 播放窗
 */
public class PlayerAPActivity extends BaseActivity implements DoyogSDKCallBack, SurfaceHolder.Callback, OnClickListener {

	/**
	 * Shared SDK singleton; onCreate and onResume register this activity as its callback, so
	 * stream data, status and download progress arrive through the Resp and Get methods below,
	 * which post to handler for any view change.
	 */
	private DoyogAPI doyogAPI;

	/**
	 * Set to the newest instance in onCreate; this class never clears it.
	 */
	public static PlayerAPActivity apInstance;

	/**
	 * Filled in place by DoyogLibQueryCurrentSetting on a worker thread; message 2 then reads
	 * IRLight_OnOff and liveview_size from it on the main looper.
	 */
	private CurSettingValue curSettingValue;
	
	/**
	 * Portrait title bar; hidden in landscape, where orienTitle and orienCapture take its place.
	 */
	private TitleBarView play_title_bar;
	private RelativeLayout fullScreen_btn;
	/**
	 * Both capture buttons start the same capture path; initView shows one or the other depending
	 * on deviceType.
	 */
	private RelativeLayout captuer_btn, captuer_btn2;
	private RelativeLayout captuer_line2;
	private LinearLayout linearLay2;

	private RelativeLayout audio_btn;
	private RelativeLayout resolv_btn;
	private RelativeLayout daynight_btn;
	private ImageView audio_img;
	private ImageView resolv_flag;
	private ImageView daynight_img;
	private TextView resolv_Text;

	/**
	 * The three portrait resolution choices, bound to indices 0, 1 and 5 in onClick and
	 * highlighted by clearResolutionTextColor.
	 */
	private TextView res0, res1, res5;
	private LinearLayout resolutionSelectView;

	private RelativeLayout orienTitle;
	private ImageView orienCapture;
	private RelativeLayout backBtnLayout;
	private boolean orientation_landscape = false;
	/**
	 * The h_ views are the landscape copies of the portrait controls; icon and label updates in
	 * UiHandler and clearResolutionTextColor are applied to both copies, so either orientation
	 * shows the same state.
	 */
	private LinearLayout h_resolutionSelectView;
	private RelativeLayout h_audio_btn;
	private RelativeLayout h_resolv_btn;
	private RelativeLayout h_daynight_btn;
	private ImageView h_daynight_img;
	private ImageView h_audio_img;
	private ImageView h_resolv_flag;
	private TextView h_resolv_Text;
	private TextView h_res0, h_res1, h_res5;
	
	/**
	 * True while the portrait resolution popup is open; touching the video or tapping any other
	 * control closes it. isShowHRecordsolution tracks the landscape popup, which the touch
	 * listener and h_resolv_btn reset.
	 */
	private boolean isShowRecordsolution = false;
	private boolean isShowHRecordsolution = false;
	private boolean recordAudioOpen = false;
	/**
	 * Night-light state as last confirmed: set from the device's setting in message 2 and flipped
	 * by SetLRlightThread only after the SDK returns 1, so the next tap sends the opposite value.
	 */
	private boolean nightLightOpen=false;

	private ViewPager album_ViewPager;
	private RelativeLayout preday_Btn,nextday_Btn;
	private TextView day_Text;
	/**
	 * Only gives day_Text its first value, today; once pages load, message 11 builds the label
	 * from the page's 8-character key instead.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Day keys, each the first 8 characters of a file name, in ascending order; page i of the
	 * ViewPager shows albumList.get(i) for albumDayList.get(i). Message 10 replaces both lists
	 * together, which keeps the indices aligned.
	 */
	ArrayList<String> albumDayList = new ArrayList<String>();
	ArrayList<List<VideoEntity>> albumList = new ArrayList<List<VideoEntity>>();
	/**
	 * Keyed by pager index and handed to each AlbumPagerAdapter; download updates look up the grid
	 * of the page whose key matches a file name's first 8 characters and push a DownloadFile to
	 * it.
	 */
	HashMap<Integer, AlbumGridViewAdapter> gridAdapterMap = new HashMap<Integer, AlbumGridViewAdapter>();
	AlbumPagerAdapter pagerAdapter;
	/**
	 * Index of the page on screen, updated by myPagerChange; the day buttons and message 16 rely
	 * on it.
	 */
	private int curPagerIndex = 0;
	private RelativeLayout sdcard_file_layout, sdcard_error_layout, sdcard_empty_layout;
	private TextView sdcard_status;
	private RelativeLayout refresh_Btn;

	/**
	 * Portrait size of the video view: the full screen width and a 16:9 height, used for the first
	 * RectOfScale.
	 */
	private int surfaceWidth, surfaceHeight;
	/**
	 * RectOfRegion stays null, so drawBitmap takes the whole bitmap; RectOfScale is the
	 * destination covering the whole view, so each frame is stretched to fill it whatever its own
	 * size. It is rebuilt on each rotation.
	 */
	private Rect RectOfRegion;
	private RectF RectOfScale;
	private SurfaceView surfaceView_video;
	/**
	 * Frame buffer the stream is copied into; its width and height must match the stream's
	 * resolution index, which initVideoBitSize keeps in step.
	 */
	private Bitmap VideoBit;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar loading_pb;
	/**
	 * True from each start or restart until the first frame is drawn, and again after a timeout or
	 * offline report; while true, capture is refused and incoming audio is dropped.
	 */
	private boolean showLoading = true;
	/**
	 * Last SDK result code, written by many threads and read only for the log line right after
	 * each write.
	 */
	private int apiResult;
	private UiHandler handler;

	private LoadingDialog LoadingDlg;

	/**
	 * Set when playback of a card file stops the live stream, so onStop does not send a second
	 * stop; onResume clears it.
	 */
	private boolean isStopVideoTrans = false;

	/**
	 * Resolution index of the stream as last known, from message 2, a successful change in message
	 * 3, or a frame's size_type; passed on to the playback screen.
	 */
	private int videoReselution = 0;

	/**
	 * File picked in the album menu through message 14; the playback, download, cancel and delete
	 * workers and messages 15 to 19 and 23 all act on this one name.
	 */
	private String backPlayFilename = "";
	private String deviceId;
	private String deviceAlias;

	/**
	 * Card state: 1 lets files load and refresh run, 0 and every other value show an error text.
	 * It starts at 1 until GetCurrentSettingThread or a notify callback sets it.
	 */
	private int sdcardStatus = 1;

	/**
	 * One object reused for every grid update: status 1 with progress -1 after queuing, 2 with a
	 * percentage while bytes arrive, 4 with 0 after a cancel or a failure.
	 */
	public DownloadFile downloadFile = new DownloadFile();
	/**
	 * Last percentage reported, so the grid is updated once per whole-percent step rather than for
	 * every block of bytes.
	 */
	private long currDownloadProgress = 0;


	private Context context;

	/**
	 * Whether play() has been called on the current AudioTrack; GetAudioStreamData calls it on the
	 * first packet after this is cleared.
	 */
	private boolean AudioPlayOpen = false;
	/**
	 * The user's audio switch as confirmed by the device in message 21; onResume and onStop use it
	 * to resume or stop the voice stream along with the video.
	 */
	private boolean audioSwtichOpen = false;
	private AudioTrack audio;
	private int deviceType;// 设备类型 1:AP模式 其他:IP模式
	private RelativeLayout Vertical_layout,wifiSetting_btn;
	private RelativeLayout fresh_layout;
	private ImageView batteryImg;


	/**
	 * True for two seconds after a first back press in AP mode; a second press in that time ends
	 * the process.
	 */
	private boolean isExit=false;

	private Timer timer;
	/**
	 * The watchdog currently counting; each loop of countTimeThread checks it is still this
	 * object, and volatile makes a replacement from onResume visible to the old thread.
	 */
	private volatile countTimeThread countThread;
	/**
	 * Seconds since the last video frame, counted by countTimeThread; GetVideoStreamData and the
	 * reconnect button reset both to 0. countTimes drives the one-minute timeout, connectTimes the
	 * six-second restarts.
	 */
	private int countTimes=0;
	private int connectTimes=0;
	/**
	 * True between onPause and the next onResume; ends the watchdog loop.
	 */
	private boolean isBack = false;
	/**
	 * Asks GetVideoStreamData to save the next drawn frame as a snapshot; cleared once it is
	 * saved.
	 */
	private boolean isCaptureIng = false;

	/**
	 * Set when the device reports status 2 in AP mode; GetVideoStreamData ignores frames until
	 * onResume clears it.
	 */
	private boolean deviceOffline = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_ap);
		context = this;

		apInstance = this;
		// deviceType defaults to 1, so a caller that omits it gets the AP layout and behaviour.
		deviceId = getIntent().getStringExtra("deviceId");
		deviceAlias = getIntent().getStringExtra("deviceAlias");
		deviceType = getIntent().getIntExtra("deviceType", 1);

		initView();

		//初始化命令
		Commend.init();
		// Built here on the main thread with the no-argument constructor, so every message is
		// handled on the main looper, where views may be touched.
		handler = new UiHandler();
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen gives 1080 × 9 / 16 = 607 pixels of height after
		// integer division.
		surfaceWidth = dm.widthPixels;
		
		surfaceHeight = surfaceWidth * 9 / 16;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
		lp.width = surfaceWidth;
		lp.height = surfaceHeight;
		surfaceView_video.setLayoutParams(lp);

		RectOfRegion = null;
		// Starts at 640 × 360, the size for index 5; message 2 or the first frame's size_type
		// replaces it when another index is in use.
		VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
		RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);
		
		doyogAPI = DoyogAPI.getInstance();
		doyogAPI.setSDKCallBak(PlayerAPActivity.this);
		//获取当前摄像头设置
		curSettingValue = new CurSettingValue();
		// Reads the device settings and card status; it ends in message 2 and starts the file list
		// load when the card is ready.
		new Thread(new GetCurrentSettingThread()).start();

		//获取电量信息
		new Thread(new GetBatteryThread()).start();
		
		//设置设备时间
		doyogAPI.DoyogLibSetDeviceDateTime(deviceId);

		// Keeps curPagerIndex and the day label in step with the page on screen.
		album_ViewPager.setOnPageChangeListener(new myPagerChange());
	}

	@Override
	protected void onResume() {
		// Cleared so frames are drawn again after an offline report.
		deviceOffline = false;
		super.onResume();
		if(Commend.exitApp){
			finish();
    	}
		//开启音频服务
		int bufsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// 8 kHz mono 16-bit PCM in streaming mode, with twice the minimum buffer. A new track is
		// built on every resume, after the previous one is released. AudioPlayOpen is cleared
		// below, so the next packet calls play() on it.
		if (audio != null) {
			audio.release();
		}
		audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize * 2, AudioTrack.MODE_STREAM);
		
		if(Commend.connetWiFiSuccess){
			finish();
		}else{

			
			//重置状态
			showLoading = true;
			// Every flag a stop or timeout may have left is reset: the spinner shows, and capture
			// and audio stay off until the first frame sets showLoading to false. The callback is
			// registered again below because a screen opened from here may have set itself as
			// doyogAPI.mSelf meanwhile.
			isStopVideoTrans = false;
			AudioPlayOpen = false;
			loading_pb.setVisibility(View.VISIBLE);
			fresh_layout.setVisibility(View.GONE);

			findViewById(R.id.notline_layout).setVisibility(View.GONE);


			//开启视频
			doyogAPI.setSDKCallBak(PlayerAPActivity.this);
			// Argument 1 starts live view and 0 stops it, as in onStop; a result of 1 is logged as
			// success.
			apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
			Log.i("DoyogAPI", "开启视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
			//如果开启音频，则重新开启音频（onStop 与回放已关闭）
			if(audioSwtichOpen){
				apiResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(1, deviceId);
				Log.i("DoyogAPI", "开启音频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
			}
		}
		
		//相册下载状态有变化时，更新相册页
		if(DataUtil.deviceAlbumNotify){
			// Cleared first so the rescan runs once per change.
			DataUtil.deviceAlbumNotify = false;
			// Each entity on every page is re-marked from the download table: a listed name
			// becomes downloaded with status 3, any other name gets status 0.
			TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
			ArrayList<String> existFile = dbUtil.query();
			for(int i=0;i<albumList.size();i++){
				List<VideoEntity> list = albumList.get(i);
				
				for(VideoEntity entity : list){
					if (existFile.contains(entity.getName())) {
						entity.setDownload(true);
						entity.setDownStatus(3);
					} else {
						entity.setDownload(false);
						entity.setDownStatus(0);
					}
				}
			
			}
			// pagerAdapter stays null until the first file list arrives in message 10.
			if(pagerAdapter!=null){
				pagerAdapter.notifyDataSetChanged();
			}
		}

		
		// 开启断网检测线程
		// One left from a pause shorter than its one-second sleep ends, as it is no longer countThread.
		countThread = new countTimeThread();
		new Thread(countThread).start();

		isBack = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The watchdog loop sees this on its next check and ends.
		isBack = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isBack = true;
		
		// Skipped when playback already stopped the stream.
		if (!isStopVideoTrans) {
			//关闭视频
			apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);
			Log.i("DoyogAPI", "关闭视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
			//如果开启音频，则关闭音频
			if(audioSwtichOpen){
				apiResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
				Log.i("DoyogAPI", "关闭音频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
				if(AudioPlayOpen){
					AudioPlayOpen = false;
					// The track is stopped and released here, and onResume builds a fresh one.
					audio.stop();
					audio.release();
				}
			}
		}
		
		// For IP devices the screen finishes once the app is no longer in the foreground; AP mode
		// keeps it.
		if(deviceType!=1){
			//如果是IP设备，直接销毁
			if(!Utils.isAppOnForeground(this)){
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen below registers itself again when it resumes, which comes first.
		if (doyogAPI.mSelf == this) {
			doyogAPI.setSDKCallBak(null);
		}
		// Releases the track built in onResume.
		if (audio != null) {
			audio.release();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//横竖屏切换
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("Activity_player", "--------------横屏----------------");
			// Landscape: the portrait panel and title bar hide, the fullscreen flag is set, and
			// the video view and RectOfScale take the full screen so frames are stretched to it.
			orientation_landscape = true;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Vertical_layout.setVisibility(View.GONE);
			play_title_bar.setVisibility(View.GONE);
			orienTitle.setVisibility(View.VISIBLE);
			orienCapture.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			super.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenHeight;
			Log.i("Activity_player", "width:"+lp.width+",height:"+lp.height);
			surfaceView_video.setLayoutParams(lp);
			RectOfScale = new RectF(0, 0, screenWidth, screenHeight);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("Activity_player", "--------------竖屏----------------");
			orientation_landscape = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Vertical_layout.setVisibility(View.VISIBLE);
			play_title_bar.setVisibility(View.VISIBLE);
			orienTitle.setVisibility(View.GONE);
			orienCapture.setVisibility(View.GONE);
			
			DisplayMetrics dm = new DisplayMetrics();
			super.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// The division runs first, so a 1080-pixel width gives 1080 / 16 = 67, times 9 = 603,
			// a few pixels shorter than the 607 set in onCreate.
			int screenHeight = dm.widthPixels/16*9;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenHeight;
			Log.i("Activity_player", "width:"+lp.width+",height:"+lp.height);
			surfaceView_video.setLayoutParams(lp);
			RectOfScale = new RectF(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		play_title_bar = (TitleBarView) findViewById(R.id.play_title_bar);
		play_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		play_title_bar.setTitleTextStr(deviceAlias);
		play_title_bar.setBtnRightImage(R.drawable.title_setting_btn);
		// AP mode: the title shows the live-mode text with the device id, the left button opens
		// the local album, the settings screen gets isApSetting 1, and the refresh button is
		// added.
		if (deviceType == 1) {
			play_title_bar.setTitleTextStr(getResources().getString(R.string.livemode)+"(" + deviceId + ")");
			play_title_bar.setBtnLeftImage(R.drawable.live_localfile);
			play_title_bar.setBtnLeftOnclickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent localFileIntent = new Intent(PlayerAPActivity.this, MyAlbumActivity.class);
					localFileIntent.putExtra("inForm", 1);
					startActivity(localFileIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			play_title_bar.setBtnRightOnclickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent settingIntent = new Intent(PlayerAPActivity.this, DeviceIPSettingActivity.class);
					settingIntent.putExtra("deviceId", deviceId);
					settingIntent.putExtra("isApSetting", 1);
					settingIntent.putExtra("deviceAlias", deviceAlias);
					startActivity(settingIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			//直播模式，显示刷新按钮
			initFreshBtn();
		} else {
			// IP mode keeps the alias title set above and uses a plain back button.
			play_title_bar.setBtnLeftImage(R.drawable.back);
			play_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
			play_title_bar.setBtnRightOnclickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent settingIntent = new Intent(PlayerAPActivity.this, DeviceIPSettingActivity.class);
					settingIntent.putExtra("deviceId", deviceId);
					settingIntent.putExtra("deviceAlias", deviceAlias);
					startActivity(settingIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
		}

		// 4.4及以上版本开启
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The translucent status bar lies over the layout, so the title bar is pushed down by
			// its height.
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			play_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}

	/**
	 * 初始化views
	 */
	public void initView() {
		initTitleBar();

		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
		mSurfaceHolder = surfaceView_video.getHolder();
		mSurfaceHolder.addCallback(this);// 注册一个回调函数
		loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
		
		Vertical_layout = (RelativeLayout) findViewById(R.id.Vertical_layout);
		wifiSetting_btn =(RelativeLayout) findViewById(R.id.wifiSetting_btn);

		resolv_btn = (RelativeLayout) findViewById(R.id.resolv_btn);
		audio_btn = (RelativeLayout) findViewById(R.id.audio_btn);
		resolv_btn.setOnClickListener(this);
		h_resolv_btn = (RelativeLayout) findViewById(R.id.h_resolv_btn);
		h_resolv_btn.setOnClickListener(this);
		audio_btn.setOnClickListener(this);
		h_audio_btn = (RelativeLayout) findViewById(R.id.h_audio_btn);
		h_audio_btn.setOnClickListener(this);

		resolutionSelectView = (LinearLayout) findViewById(R.id.resolutionSelectView);
		h_resolutionSelectView = (LinearLayout) findViewById(R.id.h_resolutionSelectView);
		
		daynight_btn = (RelativeLayout) findViewById(R.id.daynight_btn);
		daynight_btn.setOnClickListener(this);
		h_daynight_btn = (RelativeLayout) findViewById(R.id.h_daynight_btn);
		h_daynight_btn.setOnClickListener(this);
		
		fullScreen_btn = (RelativeLayout) findViewById(R.id.fullScreen_btn);
		fullScreen_btn.setOnClickListener(this);

		captuer_btn = (RelativeLayout) findViewById(R.id.captuer_btn);
		captuer_btn.setOnClickListener(this);

		audio_img = (ImageView) findViewById(R.id.audio_img);
		h_audio_img = (ImageView) findViewById(R.id.h_audio_img);
		resolv_flag = (ImageView) findViewById(R.id.resolv_flag);
		h_resolv_flag = (ImageView) findViewById(R.id.h_resolv_flag);
		daynight_img = (ImageView) findViewById(R.id.daynight_img);
		h_daynight_img = (ImageView) findViewById(R.id.h_daynight_img);

		resolv_Text = (TextView) findViewById(R.id.resolv_Text);
		h_resolv_Text = (TextView) findViewById(R.id.h_resolv_Text);

		res0 = (TextView) findViewById(R.id.res0);
		res1 = (TextView) findViewById(R.id.res1);
		res5 = (TextView) findViewById(R.id.res5);
		res0.setOnClickListener(this);
		res1.setOnClickListener(this);
		res5.setOnClickListener(this);

		h_res0 = (TextView) findViewById(R.id.h_res0);
		h_res1 = (TextView) findViewById(R.id.h_res1);
		h_res5 = (TextView) findViewById(R.id.h_res5);
		h_res0.setOnClickListener(this);
		h_res1.setOnClickListener(this);
		h_res5.setOnClickListener(this);
		
		album_ViewPager = (ViewPager) findViewById(R.id.album_ViewPager);
		preday_Btn = (RelativeLayout) findViewById(R.id.preday_Btn);
		preday_Btn.setOnClickListener(this);
		nextday_Btn= (RelativeLayout) findViewById(R.id.nextday_Btn);		
		nextday_Btn.setOnClickListener(this);
		day_Text = (TextView) findViewById(R.id.day_Text);
		day_Text.setText(sdf.format(new Date()));
		sdcard_file_layout = (RelativeLayout) findViewById(R.id.sdcard_file_layout);
		sdcard_error_layout = (RelativeLayout) findViewById(R.id.sdcard_error_layout);
		sdcard_status = (TextView) findViewById(R.id.sdcard_status);
		refresh_Btn = (RelativeLayout) findViewById(R.id.refresh_Btn);
		refresh_Btn.setOnClickListener(this);
		fresh_layout = (RelativeLayout) findViewById(R.id.fresh_layout);
		fresh_layout.setOnClickListener(this);
		sdcard_empty_layout = (RelativeLayout) findViewById(R.id.sdcard_empty_layout);
	
		captuer_btn2 = (RelativeLayout) findViewById(R.id.captuer_btn2);
		captuer_line2 = (RelativeLayout) findViewById(R.id.captuer_line2);
		linearLay2 = (LinearLayout) findViewById(R.id.linearLay2);
		captuer_btn2.setOnClickListener(this);
		
		// AP mode shows the Wi-Fi setting button and hides the second capture button and its
		// divider; IP mode hides the Wi-Fi button and the linearLay2 row.
		if (deviceType != 1) {
			wifiSetting_btn.setVisibility(View.GONE);
			linearLay2.setVisibility(View.GONE);
		}else{
			//网络设置按钮
			wifiSetting_btn.setOnClickListener(this);
			captuer_btn2.setVisibility(View.GONE);
			captuer_line2.setVisibility(View.GONE);
		}
		
		
		orienTitle = (RelativeLayout) findViewById(R.id.orienTitle);
		orienCapture = (ImageView) findViewById(R.id.orienCapture);
		backBtnLayout = (RelativeLayout) findViewById(R.id.backBtnLayout);
		backBtnLayout.setOnClickListener(this);
		orienCapture.setOnClickListener(this);
		
		
		// 触摸关闭分辨率选择框
		surfaceView_video.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isShowRecordsolution){
					isShowRecordsolution =false;
					resolutionSelectView.setVisibility(View.GONE);
					resolv_flag.setImageResource(R.drawable.pull_up);
				}
				if(isShowHRecordsolution){
					isShowHRecordsolution =false;
					h_resolutionSelectView.setVisibility(View.GONE);
					h_resolv_flag.setImageResource(R.drawable.pull_up);
				}
				
				// 返回false，触摸事件不在此消耗
				return false;
			}
		});

	}

	/**
	 * 录像文件 菜单
	 * @param status
	 */
	public void showFileDialog(String status) {
		// The status string from message 14 picks the menu: "1" offers playback, cancel through
		// message 19 and delete; "2" offers playback, cancel through the SDK and delete; "3"
		// offers playback and delete; any other value, null included, offers playback, download
		// and delete. Each choice that talks to the device shows the loading dialog and runs on
		// its own thread.
		if(status != null && "1".equals(status)){
			new ActionSheetDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.file_op_msg))
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem(getResources().getString(R.string.file_backplay), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new stopVideoTrans()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_canceldownload), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// No SDK call or dialog here: message 19 only resets the grid entry
							// and drops the file from DownloadManager.
							handler.sendEmptyMessage(19);
						}
					})
			.addSheetItem(getResources().getString(R.string.file_delete), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new deleteOneFile()).start();
						}
					}).show();
		}else if(status != null && "2".equals(status)){
			new ActionSheetDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.file_op_msg))
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem(getResources().getString(R.string.file_backplay), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new stopVideoTrans()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_canceldownload), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							// The SDK stops the transfer first; message 18 updates the grid only
							// if that returned 1.
							new Thread(new cancelDownloadOneFile()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_delete), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new deleteOneFile()).start();
						}
					}).show();
		}else if(status != null && "3".equals(status)){
			new ActionSheetDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.file_op_msg))
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem(getResources().getString(R.string.file_backplay), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new stopVideoTrans()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_delete), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new deleteOneFile()).start();
						}
					}).show();
		}else{
			new ActionSheetDialog(this)
			.builder()
			.setTitle(getResources().getString(R.string.file_op_msg))
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem(getResources().getString(R.string.file_backplay), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new stopVideoTrans()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_download), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new downloadOneFile()).start();
						}
					})
			.addSheetItem(getResources().getString(R.string.file_delete), SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							LoadingDlg.showDialog();
							new Thread(new deleteOneFile()).start();
						}
					}).show();
		}
		
	}

	/**
	 * 物理键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key that reaches here gets the system's default
		// handling.
		boolean supRetVal = true;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back in landscape only rotates to portrait; in portrait, AP mode needs a double
			// press and IP mode finishes with a slide.
			if (orientation_landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (deviceType == 1) {
					exitBy2Click();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}

			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Steps music volume by 2 and shows the system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume+2, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Lowers music volume by 2 the same way.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-2, AudioManager.FLAG_SHOW_UI);
			break;
		}

		return supRetVal;
	}
	
	
	/** 
     * 双击退出函数 
     */  
    private void exitBy2Click() {  
    	if(!isExit){
			isExit = true;
			Toast.makeText(this, getResources().getString(R.string.toast_double_clike_out), Toast.LENGTH_SHORT).show();
			// 利用Timer延迟重置退出状态
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再次按下返回键，则取消退出
		}else{
			// Reached only on a second press within the two seconds; decoding is stopped and the
			// user logged off before the process ends.
			apiResult = doyogAPI.DoyogLibStopDecVideo();// 关闭解码
			Log.i("DoyogAPI", "关闭视频 解码 result：" + (apiResult == 1 ? "成功" : "失败"));
			// 注销用户登录
			apiResult = doyogAPI.DoyogLibUserLogoffServer();
			Log.i("DoyogAPI", "注销用户登录 result：" + (apiResult == 1 ? "成功" : "失败"));
			
			
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid()); 
		}
    }

	@Override
	public void onClick(View v) {
		
		// Any control other than resolv_btn closes the portrait popup first, so picking an item in
		// it also hides it.
		if(v.getId() != R.id.resolv_btn){
			if(isShowRecordsolution){
				isShowRecordsolution =false;
				resolutionSelectView.setVisibility(View.GONE);
				resolv_flag.setImageResource(R.drawable.pull_up);
			}
		}
		
		switch (v.getId()) {
		//重新连接
		case R.id.fresh_layout:
			// Manual reconnect: the stream restarts and both counters go to 0, so the watchdog
			// counts another minute before showing this button again.
			apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
			Log.i("DoyogAPI", "开启视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
			fresh_layout.setVisibility(View.GONE);
			showLoading = true;
			loading_pb.setVisibility(View.VISIBLE);
			countTimes =0;
			connectTimes=0;
			break;
		// Each resolution item passes its index to setViewVideoSizeThread; the same index selects
		// the bitmap size in initVideoBitSize and the label in Commend.recordResolutiondatalist.
		case R.id.res0://1080p
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(0)).start();
			
			break;

		case R.id.res1://720p
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(1)).start();
			break;
		case R.id.res5://vga
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(5)).start();
			break;
		case R.id.audio_btn:
			LoadingDlg.showDialog();
			new Thread(new audioOperatorThread()).start();
			break;
		case R.id.resolv_btn:
			if (isShowRecordsolution) {
				isShowRecordsolution = false;
				resolutionSelectView.setVisibility(View.GONE);
				resolv_flag.setImageResource(R.drawable.pull_up);
			} else {
				isShowRecordsolution = true;
				resolutionSelectView.setVisibility(View.VISIBLE);
				resolutionSelectView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
				resolv_flag.setImageResource(R.drawable.pull_down);
			}
			break;
		case R.id.daynight_btn:
			LoadingDlg.showDialog();
			new Thread(new SetLRlightThread()).start();
			break;
		case R.id.wifiSetting_btn:
			Intent intent1 = new Intent(PlayerAPActivity.this, DeviceAddSetp4Activity.class);
			intent1.putExtra("deviceId", deviceId);
			intent1.putExtra("APIP", 1);
			intent1.putExtra("connType", 1);
			startActivity(intent1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.captuer_btn2:
			// Capture needs a drawn frame: while showLoading is true it is refused; otherwise the
			// next frame is saved by GetVideoStreamData and CaptureThread reports success.
			if (showLoading) {
				ToastMessage(R.string.capture_fail);// 抓拍失败
			} else {
				isCaptureIng = true;
				LoadingDlg.showDialog();
				new Thread(new CaptureThread()).start();
			}
			break;
		case R.id.fullScreen_btn:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.captuer_btn:
			if (showLoading) {
				ToastMessage(R.string.capture_fail);// 抓拍失败
			} else {
				isCaptureIng = true;
				LoadingDlg.showDialog();
				new Thread(new CaptureThread()).start();
			}
			break;
		case R.id.refresh_Btn:
			// Only with a ready card: the cached table is emptied so GetFileThread reads from the
			// device, and a 10-second timer closes the dialog through message 22 whether or not
			// the list has arrived.
			if (sdcardStatus == 1) {
				LoadingDlg.showDialog();
				TableSDCardFileInfoUtil tDbUtil = new TableSDCardFileInfoUtil(context);
				tDbUtil.delete();
				new Thread(new GetFileThread()).start();
				// 10秒自动关闭进度框
				timer = new Timer(true);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(22);
					}
				};
				timer.schedule(task, 10000);
			} else {
				ToastMessage(R.string.sdcard_status);
			}

			break;
		case R.id.preday_Btn:
			// At the first or last page the day buttons show a toast instead of moving.
			if(curPagerIndex==0){
				ToastMessage(R.string.the_first_page);// 已经是第一页
			}else{
				album_ViewPager.setCurrentItem(curPagerIndex-1);
			}
			break;
		case R.id.nextday_Btn:
			if(curPagerIndex==albumDayList.size()-1){
				ToastMessage(R.string.the_last_page);// 已经是最后一页
			}else{
				album_ViewPager.setCurrentItem(curPagerIndex+1);
			}
			break;
		case R.id.backBtnLayout:
			// Leaving landscape this way also hides the landscape resolution popup.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			h_resolutionSelectView.setVisibility(View.GONE);
			break;
		case R.id.h_resolv_btn:
			if (isShowHRecordsolution) {
				isShowHRecordsolution = false;
				h_resolutionSelectView.setVisibility(View.GONE);
				h_resolv_flag.setImageResource(R.drawable.pull_up);
			} else {
				isShowHRecordsolution = true;
				h_resolutionSelectView.setVisibility(View.VISIBLE);
				h_resolutionSelectView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
				h_resolv_flag.setImageResource(R.drawable.pull_down);
			}
			break;
		case R.id.h_audio_btn:
			LoadingDlg.showDialog();
			new Thread(new audioOperatorThread()).start();
			break;
		case R.id.h_daynight_btn:
			LoadingDlg.showDialog();
			new Thread(new SetLRlightThread()).start();
			break;
		case R.id.h_res0:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(0)).start();
			break;
		case R.id.h_res1:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(1)).start();
			break;
		case R.id.h_res5:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(5)).start();
			break;
		case R.id.orienCapture:
			if (showLoading) {
				ToastMessage(R.string.capture_fail);// 抓拍失败
			} else {
				isCaptureIng = true;
				LoadingDlg.showDialog();
				new Thread(new CaptureThread()).start();
			}
			break;
		// Indices 2, 3, 4 and 6 reach the same worker; initVideoBitSize also has bitmap sizes for
		// them.
		case R.id.res2:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(2)).start();
			break;
		case R.id.res3:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(3)).start();
			break;
		case R.id.res4:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(4)).start();
			break;
		case R.id.res6:
			LoadingDlg.showDialog();
			new Thread(new setViewVideoSizeThread(6)).start();
			break;
		}
	}

	/**
	 * 初始化位图大小
	 * @param index
	 */
	public void initVideoBitSize(int index){
		// Each index allocates a new RGB_565 bitmap at 2 bytes per pixel; index 0, for example, is
		// 1920 × 1080 × 2 = 4,147,200 bytes. Any other index, such as -1, keeps the current
		// bitmap.
		switch (index) {
		case 0://1080P 
			VideoBit = Bitmap.createBitmap(1920, 1080, Config.RGB_565);
			break;
		case 1://720 
			VideoBit = Bitmap.createBitmap(1280, 720, Config.RGB_565);
			break;
		case 2://800X480 
			VideoBit = Bitmap.createBitmap(800, 480, Config.RGB_565);
			break;
		case 3://640X480 
			VideoBit = Bitmap.createBitmap(640, 480, Config.RGB_565);
			break;
		case 4://2K 
			VideoBit = Bitmap.createBitmap(2560, 1440, Config.RGB_565);
			break;
		case 5://vga 
			VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
			break;
		case 6://3840X2160 
			VideoBit = Bitmap.createBitmap(3840, 2160, Config.RGB_565);
			break;
		}
	}
	
	/**
	 * 重置分辨率选择状态，并标出当前分辨率
	 * @param size
	 */
	public void clearResolutionTextColor(int size){
		// All six items go white first, then the portrait and landscape items for 0, 1 or 5 turn
		// red; indices 2, 3, 4 and 6 leave every item white.
		res0.setTextColor(Color.parseColor("#ffffff"));
		res1.setTextColor(Color.parseColor("#ffffff"));
		res5.setTextColor(Color.parseColor("#ffffff"));
		h_res0.setTextColor(Color.parseColor("#ffffff"));
		h_res1.setTextColor(Color.parseColor("#ffffff"));
		h_res5.setTextColor(Color.parseColor("#ffffff"));
		
		if(size==1){
			res1.setTextColor(Color.parseColor("#FF0000"));
			h_res1.setTextColor(Color.parseColor("#FF0000"));
		}else if(size==2){
		}else if(size==3){
		}else if(size==4){
		}else if(size==5){
			res5.setTextColor(Color.parseColor("#FF0000"));
			h_res5.setTextColor(Color.parseColor("#FF0000"));

		}else if(size==6){
		}else if(size==0){
			res0.setTextColor(Color.parseColor("#FF0000"));
			h_res0.setTextColor(Color.parseColor("#FF0000"));

		}
	
	}
	

	class SetLRlightThread extends Thread {
		@Override
		public void run() {
			
			// The request is the opposite of nightLightOpen: 1 to switch on, 0 to switch off. The
			// flag changes only on success; message 7 or 5 then sets both icons, and 6 reports
			// failure.
			if(!nightLightOpen){
			
				apiResult = doyogAPI.DoyogLibSetIRLight(1, deviceId);
				Log.i("DoyogAPI", "夜灯开：" + (apiResult == 1 ? "成功" : "失败"));
				if (apiResult == 1) {
					nightLightOpen=true;
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(6);
				}
			}else{
			
				apiResult = doyogAPI.DoyogLibSetIRLight(0, deviceId);
				Log.i("DoyogAPI", "夜灯关：" + (apiResult == 1 ? "成功" : "失败"));
				if (apiResult == 1) {
					nightLightOpen=false;
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(6);
				}
			}
		}
	}

	/**
	 * Handles the numbered messages on the main looper; worker threads, SDK callbacks, timers and
	 * the pager adapter it is passed to post them, and their results are shown here.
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
				// Sent once per start by the first drawn frame.
				loading_pb.setVisibility(View.GONE);// 去除加载进度框
				fresh_layout.setVisibility(View.GONE);
				break;
			case 2:

				int nightSwitch = curSettingValue.IRLight_OnOff;
				if (nightSwitch == 1) {
					daynight_img.setImageResource(R.drawable.night);
					h_daynight_img.setImageResource(R.drawable.night);
					nightLightOpen = true;
				} else {
					daynight_img.setImageResource(R.drawable.day);
					h_daynight_img.setImageResource(R.drawable.day);
					nightLightOpen = false;
				}
				
				int recordSize = curSettingValue.liveview_size;
				Log.i("DoyogAPI", "录像尺寸：recordSize++"+recordSize);
				// -1 leaves the label as it is; any other value is an index into
				// Commend.recordResolutiondatalist, and the colours, bitmap and videoReselution
				// are set from it too.
				if(recordSize!=-1){
					GraphicItem item = Commend.recordResolutiondatalist.get(recordSize);
					resolv_Text.setText(item.getName());
					h_resolv_Text.setText(item.getName());
				}
				clearResolutionTextColor(recordSize);
				initVideoBitSize(recordSize);
				videoReselution = recordSize;
				// A ready card leaves the file layout as it is; the file list itself comes from
				// GetFileThread.
				if (sdcardStatus == 0) {
					sdcard_file_layout.setVisibility(View.GONE);
					sdcard_error_layout.setVisibility(View.VISIBLE);
					sdcard_status.setText(R.string.sdcard_status0);
				} else if (sdcardStatus != 1) {
					sdcard_file_layout.setVisibility(View.GONE);
					sdcard_error_layout.setVisibility(View.VISIBLE);
					sdcard_status.setText(R.string.sdcard_status2);
				}
				break;
			case 3:// 分辨率设置成功
				// Errors while closing are ignored so the label, bitmap and restart below still
				// run.
				try {
					LoadingDlg.closeDialog();
				} catch (Exception e) {
				}
				ToastMessage(R.string.setting_success);// 设置成功
				// arg1 carries the index that setViewVideoSizeThread applied. The stream is
				// restarted here because that thread turned it off.
				resolv_Text.setText(Commend.recordResolutiondatalist.get(msg.arg1).getName());
				h_resolv_Text.setText(Commend.recordResolutiondatalist.get(msg.arg1).getName());
				clearResolutionTextColor(msg.arg1);
				initVideoBitSize(msg.arg1);
				videoReselution = msg.arg1;
				apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
				Log.i("DoyogAPI", "开启视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
				break;
			case 4:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.setting_fail);// 设置失败
				// The stream is restarted after a failure too, as the worker stopped it before
				// trying.
				apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
				Log.i("DoyogAPI", "开启视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
				break;
			case 5:// 夜灯关
				LoadingDlg.closeDialog();
				daynight_img.setImageResource(R.drawable.day);
				h_daynight_img.setImageResource(R.drawable.day);
				ToastMessage(R.string.setting_success);// 设置成功
				break;
			case 6:// 夜灯设置失败
				LoadingDlg.closeDialog();
				ToastMessage(R.string.setting_fail);// 设置失败
				break;
			case 7:// 夜灯开
				LoadingDlg.closeDialog();
				daynight_img.setImageResource(R.drawable.night);
				h_daynight_img.setImageResource(R.drawable.night);
				ToastMessage(R.string.setting_success);// 设置成功
				break;
			case 8:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_succ);// 抓拍成功
				break;
			case 9:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_fail);// 抓拍失败
				break;
			case 10://刷新
				LoadingDlg.closeDialog();
				// msg.obj is the two-element array built by GetFileThread: day keys first, then
				// the pages in the same order.
				Object[] lists = (Object[]) msg.obj;
				albumDayList = (ArrayList<String>) lists[0];
				albumList = (ArrayList<List<VideoEntity>>) lists[1];
				pagerAdapter = new AlbumPagerAdapter(albumList, context, deviceId, handler, gridAdapterMap);
				album_ViewPager.setAdapter(pagerAdapter);
				// Opens the last page, the one with the greatest day key.
				int lastIndex = albumDayList.size()-1;
				album_ViewPager.setCurrentItem(lastIndex);
				if (albumList.size() > 0) {
					sdcard_empty_layout.setVisibility(View.GONE);
				} else {
					sdcard_empty_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 11:// 显示当前页日期
				int curIndex = msg.arg1;
				// A key such as "12345678" becomes "1234-56-78"; keys are the first 8 characters
				// of names that passed GetFileThread's length check.
				String dayStr =  albumDayList.get(curIndex);
				day_Text.setText(dayStr.substring(0,4)+"-"+dayStr.substring(4,6)+"-"+dayStr.substring(6,8));
				break;
			
			case 13:
				ToastMessage(R.string.getFile_fail);// 查询文件失败
				break;
			case 14:
				// String.valueOf turns a missing value into "null", so a missing status leads to
				// the last menu.
				backPlayFilename = String.valueOf(msg.getData().get("filename"));
				showFileDialog(String.valueOf(msg.getData().get("status")));
				break;
			case 15: //录像回放
				// arg1 is the length parsed from the t= field, 0 when none was found.
				int flength = msg.arg1;
				LoadingDlg.closeDialog();
				Intent intent = new Intent(PlayerAPActivity.this, PlayerBackActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("filename", backPlayFilename);
				intent.putExtra("videoReselution", videoReselution);
				intent.putExtra("flength", flength);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case 16:// 删除文件
				LoadingDlg.closeDialog();
				if (msg.arg1 == 0) {
					// 删除文件失败
					ToastMessage(R.string.delete_fail);
				} else {
					ToastMessage(R.string.delete_success);
					List<VideoEntity> pageFiles = albumList.get(curPagerIndex);
					for (int i = 0; i < pageFiles.size(); i++) {
						VideoEntity entity = pageFiles.get(i);
						if(entity.getName().equals(backPlayFilename)){
							pageFiles.remove(i);
							break;
						}
					}
					// The adapter is rebuilt and the same page restored; albumList.size() counts
					// days, so a day emptied here keeps its page.
					pagerAdapter = new AlbumPagerAdapter(albumList, context, deviceId, handler, gridAdapterMap);
					album_ViewPager.setAdapter(pagerAdapter);
					album_ViewPager.setCurrentItem(curPagerIndex);
					if (albumList.size() > 0) {
						sdcard_empty_layout.setVisibility(View.GONE);
					} else {
						sdcard_empty_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 17:// 下载文件
				int downResult = msg.arg1;
				if (downResult == 1) {
					// The day key is the file name's first 8 characters; a day with no page, or a
					// page whose grid adapter is not in gridAdapterMap, is skipped.
					String key = backPlayFilename.substring(0, 8);
					int pagerIndex = albumDayList.indexOf(key);
					if (pagerIndex != -1) {
						AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(pagerIndex);
						if (gridAdapter != null) {
							downloadFile.filename = backPlayFilename;
							downloadFile.progress = -1;
							downloadFile.status = 1;
							gridAdapter.sendHandlerMsg(downloadFile);
						}
					}
				}
				LoadingDlg.closeDialog();
				break;
			case 18://取消下载的文件
				// Only a successful SDK stop updates the grid and moves DownloadManager on with
				// removeDownloadNext; the dialog closes either way.
				if (msg.arg1 == 1) {
					String key = backPlayFilename.substring(0, 8);
					int pagerIndex = albumDayList.indexOf(key);
					if (pagerIndex != -1) {
						AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(pagerIndex);
						if (gridAdapter != null) {
							downloadFile.filename = backPlayFilename;
							downloadFile.progress = 0;
							downloadFile.status = 4;
							gridAdapter.sendHandlerMsg(downloadFile);
						}
					}
					DownloadManager.getInstance().removeDownloadNext(backPlayFilename, deviceId);
				}
				LoadingDlg.closeDialog();
				break;
			case 19://取消下载的文件
					// Same grid reset as message 18 without an SDK call, and the file is dropped
					// with removeDownload instead.
					String key = backPlayFilename.substring(0, 8);
					int pagerIndex = albumDayList.indexOf(key);
					if (pagerIndex != -1) {
						AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(pagerIndex);
						if (gridAdapter != null) {
							downloadFile.filename = backPlayFilename;
							downloadFile.progress = 0;
							downloadFile.status = 4;
							gridAdapter.sendHandlerMsg(downloadFile);
						}
					}
					DownloadManager.getInstance().removeDownload(backPlayFilename, deviceId);
				break;
			case 20://下载失败的文件
				String filenam = msg.getData().getString("filename");
				// stopType is the sentbytes value that came with a zero total; 0 means no toast,
				// but the grid reset and downloadDone still run.
				if(msg.getData().getInt("stopType")!=0){
					Toast.makeText(getApplicationContext(), filenam+"下载失败!", Toast.LENGTH_SHORT).show();
				}
				
				String key2 = filenam.substring(0, 8);
				int pagerIndex2 = albumDayList.indexOf(key2);
				if (pagerIndex2 != -1) {
					AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(pagerIndex2);
					if (gridAdapter != null) {
						downloadFile.filename = filenam;
						downloadFile.progress = 0;
						downloadFile.status = 4;
						gridAdapter.sendHandlerMsg(downloadFile);
					}
				}
				DownloadManager.getInstance().downloadDone(filenam, deviceId);
				break;
			case 21:// 音频操作结果
				// The switch and both icons change only when arg2 is 1; the direction in arg1
				// comes from audioOperatorThread.
				if (msg.arg2 == 1) {
					ToastMessage(R.string.setting_success);// 设置成功
					if (msg.arg1 == 1) {
						audioSwtichOpen = false;
						audio_img.setImageResource(R.drawable.audio_close);
						h_audio_img.setImageResource(R.drawable.audio_close);
					} else {
						audioSwtichOpen = true;
						audio_img.setImageResource(R.drawable.audio_open);
						h_audio_img.setImageResource(R.drawable.audio_open);
					}
				} else {
					ToastMessage(R.string.setting_fail);// 设置失败
				}
				LoadingDlg.closeDialog();
				break;
			case 22:// 获取文件列表超时
				LoadingDlg.closeDialog();
				break;
			case 23:// 跳转本地播放界面
				LoadingDlg.closeDialog();
				String filePath = Utils.LOCAL_DATA_PATH + backPlayFilename;
				File vfile = new File(filePath);
				if (vfile.exists()) {
					Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
					playVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            playVideoIntent.putExtra("oneshot", 0);
		            playVideoIntent.putExtra("configchange",0);
					Uri uri = Uri.fromFile(vfile);
					playVideoIntent.setDataAndType(uri, "video/*");
					startActivity(playVideoIntent);
				} else {
					ToastMessage(R.string.localFile_error);// 本地文件异常
				}
				break;
			case 24:
				// A card notify: when ready, the cache is dropped and files are read again from
				// the device; otherwise the error text for 0 or for other values shows.
				if (sdcardStatus == 1) {
					TableSDCardFileInfoUtil tDbUtil = new TableSDCardFileInfoUtil(context);
					tDbUtil.delete();
					new Thread(new GetFileThread()).start();
					sdcard_file_layout.setVisibility(View.VISIBLE);
					sdcard_error_layout.setVisibility(View.GONE);
					sdcard_status.setText("");
				} else if (sdcardStatus == 0) {
					sdcard_file_layout.setVisibility(View.GONE);
					sdcard_error_layout.setVisibility(View.VISIBLE);
					sdcard_status.setText(R.string.sdcard_status0);
				} else {
					sdcard_file_layout.setVisibility(View.GONE);
					sdcard_error_layout.setVisibility(View.VISIBLE);
					sdcard_status.setText(R.string.sdcard_status2);
				}
				break;
			case 25:// 连接超时
				// Timeout: the reconnect button shows, showLoading blocks capture and audio, and
				// the surface is cleared to transparent by painting with the CLEAR mode.
				fresh_layout.setVisibility(View.VISIBLE);
				loading_pb.setVisibility(View.GONE);
				showLoading = true;
				Canvas canvas = mSurfaceHolder.lockCanvas(null);
				if(canvas != null){
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
					canvas.drawPaint(paint);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			
				break;
			case 26:
				// 显示电池图标
				if (batteryImg == null) {
					batteryImg = (ImageView) findViewById(R.id.batteryImg);
				}
				// Levels 0 to 3 pick battery3 down to battery0, 5 the charging icon, and any other
				// value hides the icon.
				int batteryLevel = msg.arg1;
				if (batteryLevel == 0) {
					batteryImg.setImageResource(R.drawable.battery3);
				} else if (batteryLevel == 1) {
					batteryImg.setImageResource(R.drawable.battery2);
				} else if (batteryLevel == 2) {
					batteryImg.setImageResource(R.drawable.battery1);
				} else if (batteryLevel == 3) {
					batteryImg.setImageResource(R.drawable.battery0);
				} else if (batteryLevel == 5) {
					batteryImg.setImageResource(R.drawable.battery_charge);
				} else {
					batteryImg.setVisibility(View.GONE);
				}
				break;
			case 27:// 重新开启视频传输
				// Sent by the watchdog every six seconds without frames.
				apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
				Log.i("DoyogAPI", "开启视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
				break;
			case 28:// 设备离线
				// Same clearing as message 25, with the offline layout instead of the reconnect
				// button; onResume hides it again.
				findViewById(R.id.notline_layout).setVisibility(View.VISIBLE);
				loading_pb.setVisibility(View.GONE);
				showLoading = true;
				Canvas canvas2 = mSurfaceHolder.lockCanvas(null);
				if(canvas2 != null){
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
					canvas2.drawPaint(paint);
					mSurfaceHolder.unlockCanvasAndPost(canvas2);
				}
				break;

			}
		}
	}

	
	/**
	 * Left empty: GetVideoStreamData locks the holder for each frame and skips drawing when
	 * lockCanvas returns null, as it does while no surface exists.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/*********************************************************************************************
	 * 回调方法 *
	 *********************************************************************************************
	 */

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		// Logged only.
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+devId+",status:"+status);
		// status 为 2 时表示设备断开
		if (status == 2 && deviceId.equals(devId)) {
			// Status 2 for this device: AP mode shows the offline view and blocks frames; IP mode
			// records the id in Commend.offLineDevice and finishes.
			if (deviceType == 1) {
				deviceOffline = true;
				handler.sendEmptyMessage(28);
			} else {
				// 断开连接
				Commend.offLineDevice = deviceId;
				finish();
			}
		}

	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:"+devId+",name:"+name+",status:"+status);
		// name 1:sdcard通知消息, 2:电量通知消息
		if (deviceId.equals(devId)) {
			// Only card statuses -1, 0 and 1 are stored and passed to message 24; other values are
			// ignored. Battery levels go to message 26 unchanged.
			if(name == 1){
				if (status == -1 || status == 0 || status == 1) {
					sdcardStatus = status;
					handler.sendEmptyMessage(24);
				}
			}else if(name == 2){
				Message msg = new Message();
				msg.what = 26;
				msg.arg1 = status;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
		// Audio plays only after the first video frame and while the switch is on; play() is
		// called lazily on the first packet for each track. In stream mode write() waits until the
		// track has taken the data, which paces the caller.
		if(!showLoading && audioSwtichOpen){
			if(!AudioPlayOpen){
				AudioPlayOpen = true;
				audio.play();
			}
			
			try {
				// Errors from write are logged and the packet is dropped.
				audio.write(data, 0, length);
			} catch (Exception e) {
				Log.i("DoyogAPI", "GetAudioStreamData Exception:"+e.getLocalizedMessage());
			}  
		}
	}
	
	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
		Log.i("DoyogAPI", "GetVideoStreamData---Fragment:" + devId + ",data:"+data+",length:"+length+",size_type:"+size_type+",data_type:"+data_type);
		// Frames are ignored while the device is reported offline.
		if(!deviceOffline){
			ByteBuffer buff = null;
			try {
				// Any frame, even one that later fails to draw, resets both watchdog counters.
				countTimes=0;
				connectTimes=0;
				Canvas canvas = mSurfaceHolder.lockCanvas(null);
				if (canvas != null) {
					try {
						// A change in size_type resizes the bitmap before the copy, so the buffer
						// follows the sender's index.
						if (videoReselution != size_type) {
							videoReselution = size_type;
							initVideoBitSize(videoReselution);
						}
						// The canvas is painted black first, so a frame whose copy throws still
						// posts a black picture rather than leftover pixels.
						canvas.drawColor(Color.BLACK);
						buff = ByteBuffer.wrap(data);
						buff.rewind();
						// The frame is raw RGB_565 at 2 bytes per pixel, so data must hold at least
						// width × height × 2 bytes. For index 5 that is 640 × 360 × 2 = 460,800 bytes.
						// A shorter frame throws; the canvas is still posted, and the catch below logs it.
						VideoBit.copyPixelsFromBuffer(buff);
						buff.position(0);
						canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
					} finally {
						mSurfaceHolder.unlockCanvasAndPost(canvas);// 写完一帧，解锁画布
					}

					// First frame after a start or restart: message 1 hides the spinner, and the
					// frame is saved as the device's thumbnail, one file per device id.
					if (showLoading) {
						showLoading = false;
						handler.sendEmptyMessage(1);
						
						//保存一张图片当做缩略图
						String Thumbnail_Name = "Thumbnail_"+deviceId+".png";
						BitmapUtil.saveBitmapToFile(VideoBit, Utils.DEVICE_Thumbnail_PATH+Thumbnail_Name);
						
					}
					// Capture request from onClick: this frame is saved and the flag cleared.
					if(isCaptureIng){
						BitmapUtil.caputureOneFile(VideoBit);
						isCaptureIng = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("DoyogAPI", "GetVideoStreamData Exception："+e.getLocalizedMessage());
				if(buff != null){
					buff.rewind();
					buff.position(0);
				}
			}
		}

	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
		// Empty or null names are ignored.
		if(!"".equals(filename)&&filename!=null){
			if(totalbytes!=0){
				// The 100L makes this long arithmetic: 30,000,000 sent bytes × 100 is
				// 3,000,000,000, past the int limit of 2,147,483,647; with a total of 60,000,000
				// the result is 50.
				long progress = (sentbytes*100L)/totalbytes;
				// The last percentage is one field shared by all files; the grid hears only of
				// changes from it.
				if (progress != currDownloadProgress) {
					currDownloadProgress = progress;
					// 更新下载进度条
					String key = filename.substring(0, 8);
					int pagerIndex = albumDayList.indexOf(key);
					// A progress of 0 is not shown.
					if (pagerIndex != -1 && currDownloadProgress > 0) {
						AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(pagerIndex);
						if (gridAdapter != null) {
							downloadFile.filename = filename;
							downloadFile.progress = (int) currDownloadProgress;
							downloadFile.status = 2;
							gridAdapter.sendHandlerMsg(downloadFile);
						}
					}
				}
				// Reaching the total tells DownloadManager the file is done.
				if(totalbytes==sentbytes){
					DownloadManager.getInstance().downloadDone(filename, devId);
				}
			}else{
				// A total of 0 is treated as a failed or stopped download; sentbytes is passed on
				// as stopType for message 20.
				Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---filename:"+filename+",totalbytes:"+totalbytes+",sentbytes:"+sentbytes);
				
				Message msg = new Message();
				msg.what = 20;
				
				Bundle bundel = new Bundle();
				bundel.putString("filename", filename);
				bundel.putInt("stopType", sentbytes);
				msg.setData(bundel);
				
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		// The push text is handed to Utils.MessageNotify.
		Utils.MessageNotify(this, devId, text);
	}
	
	/**
	 * Shows the title bar's refresh button, added only in AP mode, and wires it to re-detect the
	 * network mode and reopen the matching screen.
	 */
	public void initFreshBtn() {
		play_title_bar.setFreshBtnVisible();
		play_title_bar.getFreshBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 刷新
				DoyogAPI api = DoyogAPI.getInstance();
				// The mode code is compared with three fixed values: one maps to 1, logged as AP,
				// the other two to 2, logged as IP, and any other code is treated as 1.
				int mode = api.DoyogLibGetSystemNetworkMode();
				int curmode = 1;
				if (mode == -268374014) {
					curmode = 1;
				} else if (mode == -268374013 || mode == -268374012) {
					curmode = 2;
				}

				Log.i("BaseActivity", "模式 mode:" + (Utils.CUR_MODE == 1 ? "AP" : "IP") + " TO " + (curmode == 1 ? "AP" : "IP"));

				// On a mode change the SDK fills up to 50 device slots. In AP mode the first
				// linked device opens a new PlayerAPActivity and all others close; in IP mode the
				// non-null slots go to MainActivity as a DeviceInfo list. Utils.CUR_MODE is
				// updated afterwards.
				if (curmode != Utils.CUR_MODE) {
					DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
					DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
					if (curmode == 1) {

						for (int i = 0; i < devItems.length; i++) {
							DoyogAPI.DevicePerItem dev = devItems[i];

							try {
								// A null slot throws on dev.deviceId and the empty catch moves on
								// to the next one.
								int linkResult = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
								if (linkResult == 1) {
									Log.i("BaseActivity", "AP模式 :" + dev.deviceId);
									Intent loIntent = new Intent(context, PlayerAPActivity.class);
									loIntent.putExtra("deviceId", dev.deviceId);
									loIntent.putExtra("deviceType", 1);
									loIntent.putExtra("deviceAlias", dev.deviceAlias == null ? "" : dev.deviceAlias);
									startActivity(loIntent);
									
									SysApplication.getInstance().closeAllActivitys();
									break;
								}

							} catch (Exception e) {

							}
						}
					} else {
						
						ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
						for (int i = 0; i < devItems.length; i++) {
							if(devItems[i]!=null){
								DeviceInfo info = new DeviceInfo();
								info.setDeviceAlias(devItems[i].deviceAlias);
								info.setDeviceId(devItems[i].deviceId);
								deviceItems.add(info);
							}
						}
						Intent mainIntent = new Intent(context, MainActivity.class);
						mainIntent.putExtra("deviceList", deviceItems);
						mainIntent.putExtra("notifyStatus", "0");
						startActivity(mainIntent);
						
						SysApplication.getInstance().closeAllActivitys();
					}
					Utils.CUR_MODE = curmode;
				} else {
					// Unchanged AP mode repeats the search for a linked device; unchanged IP mode
					// does nothing.
					if (curmode == 1) {
						// 查找已连接AP模式的设备
						DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
						DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
						for (int i = 0; i < devItems.length; i++) {
							DoyogAPI.DevicePerItem dev = devItems[i];

							try {
								int linkResult = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
								if (linkResult == 1) {
									Log.i("BaseActivity", "AP模式 :" + dev.deviceId);
									Intent loIntent = new Intent(context, PlayerAPActivity.class);
									loIntent.putExtra("deviceId", dev.deviceId);
									loIntent.putExtra("deviceType", 1);
									loIntent.putExtra("deviceAlias", dev.deviceAlias == null ? "" : dev.deviceAlias);
									startActivity(loIntent);
									SysApplication.getInstance().closeAllActivitys();
									break;
								}

							} catch (Exception e) {

							}
						}
					}
				}

			}
		});
	}
	
	
	
	/*********************************************************************************************
	 * 线程 *
	 *********************************************************************************************
	 */
	
	// 视频分辨率设置，先关闭视频传输，设置完成后重新开启
	class setViewVideoSizeThread extends Thread {

		private int size;

		public setViewVideoSizeThread(int size) {
			this.size = size;
		}

		@Override
		public void run() {
			
			// Order: stop the stream, wait 200 ms, set the size, wait 1 s, then report; messages 3
			// and 4 both restart the stream on the main looper.
			apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0,deviceId);
			Log.i("DoyogAPI", "关闭视频 传输 result：" +(apiResult == 1 ? "成功" :"失败"));
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				int sizeResult = doyogAPI.DoyogLibSetLiveViewSize(size, deviceId);
					Log.i("DoyogAPI", "设置视频分辨率："+ size+"-"+ (sizeResult == 1 ? "成功" : "失败"));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			// Kept in its own variable, as other threads write the shared apiResult during the sleep.
			if (sizeResult == 1) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = size;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	class GetCurrentSettingThread extends Thread {
		@Override
		public void run() {
			// The query fills curSettingValue in place; only a result of 1 sends message 2, which
			// reads it.
			int settingResult = doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue, deviceId);
			Log.i("DoyogAPI", "获取设备设置信息 result：" + (settingResult == 1 ? "成功" : "失败"));
			//获取存储卡状态
			sdcardStatus = doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
			Log.i("DoyogAPI", "获取存储卡状态：sdcardStatus:" + sdcardStatus);
			// Only a ready card, status 1, starts the file list load, which runs alongside message
			// 2.
			if(sdcardStatus==1){
				new Thread(new GetFileThread()).start();
			}
			if (settingResult == 1) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(12);
			}
		}
	}

	// 获取电量等级
	class GetBatteryThread extends Thread {
		@Override
		public void run() {
			// The SDK's level goes to message 26 unchanged; unknown values hide the icon there.
			int batteryLevel = doyogAPI.DoyogLibGetDeviceBattery(deviceId);
			Log.i("DoyogAPI", "获取电量等级 result：" + batteryLevel);
			Message msg = new Message();
			msg.what = 26;
			msg.arg1 = batteryLevel;
			handler.sendMessage(msg);
		}
	}


	// 抓拍
	class CaptureThread extends Thread{
		@Override
		public void run() {
			// Only sound and delay live here: the frame itself is saved by GetVideoStreamData, and
			// message 8 reports success after 500 ms whether or not a frame has been saved yet.
			Utils.shootSound(PlayerAPActivity.this);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(8);
		}
	}

	// 获取文件列表线程
		class GetFileThread implements Runnable {

			@Override
			public void run() {
				// Room for 3000 items: the cached table is read first, and only when it is empty
				// are files asked from the device, which returns how many it wrote into the
				// buffer.
				FileItem[] fileBuffer = new FileItem[3000];
				boolean readFromDevice = false;
				int fileSize = 0;
				List<FileItem> dblist = new TableSDCardFileInfoUtil(context).query(deviceId);
				if (dblist.size() > 0) {
					fileSize = dblist.size();
					Log.i("DoyogAPI", "数据库文件数量：" + fileSize);
					dblist.toArray(fileBuffer);
				} else {
					readFromDevice = true;
					fileSize = doyogAPI.DoyogLibGetAllFiles(null, null, 1,fileBuffer, deviceId);
					Log.i("DoyogAPI", "获取文件数量：" + fileSize);
				}

				if (fileSize > 0) {
					FileItem[] fileitem = new FileItem[fileSize];
					// The filled part is copied so the loop sees exactly fileSize items.
					System.arraycopy(fileBuffer, 0, fileitem, 0, fileSize);

					// Items read from the device are cached, so later loads use the table until
					// refresh or a card notify empties it.
					if (readFromDevice) {
						// 将文件插入到数据库
						new TableSDCardFileInfoUtil(context).insert(fileitem, deviceId);
					}
					// Both lists are rebuilt only when at least one file exists. With zero files
					// the previous pages stay and message 10 is not sent. They are built as new lists,
					// which message 10 puts in place on the UI thread, since the pager shows them.
					ArrayList<String> dayList = new ArrayList<String>();
					ArrayList<List<VideoEntity>> pageList = new ArrayList<List<VideoEntity>>();
					TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
					ArrayList<String> existFile = dbUtil.query();
					ArrayList<String> ingFile = DownloadManager.getInstance().getIngFilename();
					HashMap<String, List<VideoEntity>> map = new HashMap<String, List<VideoEntity>>();
					
					for (int i = 0; i < fileitem.length; i++) {
						FileItem fileItem = fileitem[i];
						if (fileItem != null) {
							// Day key: the first 8 characters of the name.
							String key = fileItem.filename.substring(0, 8);
							VideoEntity entity = new VideoEntity();
							// 文件名长度不足时跳过
							try {
								// This substring only checks length: a name under 15 characters
								// throws and is skipped.
								String timeStr = fileItem.filename.substring(9, 15);
							} catch (Exception e) {
								continue;
							}
							
							entity.setName(fileItem.filename);
							entity.setSize(fileItem.filesize);
							entity.setFilepath(fileItem.full_filename);
							// filetype 3 marks an alarm recording; alarm entries are listed first
							// on their page.
							if (fileItem.filetype == 3) {
								entity.setAlarm(true);
							}
							  // A name in the download table gets status 3; one DownloadManager is
							  // still handling gets status 1, which wins when both hold.
							  if (existFile.contains(fileItem.filename)) {
								  entity.setDownload(true);
								  entity.setDownStatus(3);
							  }
							  if (ingFile.contains(fileItem.filename)) {
								  entity.setDownStatus(1);
							  }
							// The first file of a day adds its key to dayList, so each key appears
							// once.
							List<VideoEntity> list = map.get(key);
							if (list == null) {
								dayList.add(key);
								List<VideoEntity> list1 = new ArrayList<VideoEntity>();
								list1.add(entity);
								map.put(key, list1);
							} else {
								list.add(entity);
							}
						}
					}
					
					//排序相册天数
					Collections.sort(dayList);
					
					// 时间排序，TreeMap默认根据KEY进行排序
					TreeMap<String, VideoEntity> byName = new TreeMap<String, VideoEntity>();
					for (String key : dayList) {
						// One TreeMap is reused per day; names are unique keys, so of two files
						// with the same name only the later one stays.
						byName.clear();
						List<VideoEntity> list = map.get(key);
						for (int i = 0; i < list.size(); i++) {
							byName.put(list.get(i).getName(), list.get(i));
						}
						
						//将文件夹中的文件排序
						List<VideoEntity> alamList = new ArrayList<VideoEntity>();
						List<VideoEntity> commList = new ArrayList<VideoEntity>();
						Set<String> names = byName.keySet();
						for (Iterator<String> it = names.iterator(); it.hasNext();) {
							String k = it.next();
							VideoEntity en = byName.get(k);
							if(en.isAlarm()){
								alamList.add(en);
							}else{
								commList.add(en);
							}
						}
						// The day's list in the map is cleared and refilled, so the same list
						// object becomes the page.
						list.clear();
						
						//时间倒排（文件名称，时间顺序）
						Collections.reverse(alamList);
						Collections.reverse(commList);
						
						//倒排完后，报警文件放在前面
						list.addAll(alamList);
						list.addAll(commList);
						
						// With alarms A1 and A2 and other files N1 and N2, the sorted order A1,
						// A2, N1, N2 is split and each part reversed, so the page reads A2, A1,
						// N2, N1.
						pageList.add(list);
					}

					Message msg = new Message();
					msg.what = 10;
					// dayList and pageList share indices, since each page is added in dayList's
					// sorted order.
					msg.obj = new Object[] { dayList, pageList };
					handler.sendMessage(msg);
				}

			}
		}
		
		// 录像回放 先暂停视频传输，成功后，跳转到回放界面
		class stopVideoTrans implements Runnable {
			@Override
			public void run() {
				
				// A file already downloaded plays from local storage through message 23, and the
				// live stream keeps running.
				boolean isDownload = new TableDownloadFileInfoUtil(context).checkFileDownload(backPlayFilename);
				if(isDownload){
					handler.sendEmptyMessage(23);
				}else{
					apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);
					Log.i("DoyogAPI", "关闭视频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
					if(audioSwtichOpen){
						apiResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
						Log.i("DoyogAPI", "关闭音频 传输 result：" + (apiResult == 1 ? "成功" : "失败"));
						if(AudioPlayOpen){
							audio.stop();
							AudioPlayOpen = false;
						}
					}
					// Marks the stream as stopped so onStop, run as the playback screen opens,
					// sends no second stop.
					isStopVideoTrans = true;
					String apiResultStr = doyogAPI.DoyogLibGetRecordFileInfoS(backPlayFilename , deviceId);
					int timeLength=0;
					if(apiResultStr!=null&&!"".equals(apiResultStr)){
						// 逗号分隔的文件信息中，t= 后为文件时长
						String[] strs = apiResultStr.split(",");
						// A reply such as "x,t=42,y" gives 42; a value that is not a number leaves
						// 0, and a later t= field overrides an earlier one.
						for(String str:strs){
							if(str.startsWith("t=")){
								String s = str.replace("t=", "");
								timeLength = 0;
								try {
									timeLength = Integer.valueOf(s);
								} catch (Exception e) {}
							}
						}
						
					}
					Log.i("DoyogAPI", "获取回放文件时长：" + timeLength);
					
					Message mesg = new Message();
					mesg.what = 15;
					mesg.arg1 = timeLength;
					// arg1 carries the length to message 15, which opens the playback screen.
					handler.sendMessage(mesg);
				}
			}
		}

		class myPagerChange implements OnPageChangeListener{

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				// Stored before posting, so the day buttons already see the new page.
				curPagerIndex = position;
				Message msg = new Message();
				msg.what = 11;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
			
		}
		
		class downloadOneFile implements Runnable {
			@Override
			public void run() {
				
				// Only queues the file with DownloadManager; arg1 is always 1, so message 17 marks
				// the grid entry as queued.
				DownloadManager.getInstance().addDownload(backPlayFilename, deviceId);
				Message mesg = new Message();
				mesg.what = 17;
				mesg.arg1 = 1;
				handler.sendMessage(mesg);
			}
		}
		
		//取消下载某个文件
		class cancelDownloadOneFile implements Runnable {
			@Override
			public void run() {
				// The SDK's result goes to message 18 as arg1; only 1 changes the grid.
				int downResult = doyogAPI.DoyogLibStopDownload(deviceId, backPlayFilename);
				Log.i("DoyogAPI", "取消下载" + backPlayFilename + " result：" + (downResult == 1 ? "成功" : "失败"));
				
				Message mesg = new Message();
				mesg.what = 18;
				mesg.arg1 = downResult;
				handler.sendMessage(mesg);
			}
		}
		
		
		/**
		 * Deletes the picked file on the card. On success, message 16 removes the first entry with
		 * its name from the current page only, on the UI thread. This assumes the menu was opened
		 * from the page being shown.
		 */
		class deleteOneFile implements Runnable {
			@Override
			public void run() {
				int deleteResult = doyogAPI.DoyogLibDeleteOneFile(backPlayFilename, deviceId);
				Log.i("DoyogAPI", "删除文件" + backPlayFilename + " result：" + (deleteResult == 1 ? "成功" : "失败"));
				// The SDK result goes to message 16 as arg1 after a 300 ms pause; 0 reports
				// failure and any other value success.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message mesg = new Message();
				mesg.what = 16;
				mesg.arg1 = deleteResult;
				handler.sendMessage(mesg);
			}
		}
		
		/**
		 * 音频设置
		 */
		class audioOperatorThread implements Runnable {

			@Override
			public void run() {
				    int audioResult =0;
				    Message msg = new Message();
					msg.what = 21;
					// The direction follows audioSwtichOpen: arg1 1 means the voice stream is
					// being stopped, 2 started, and arg2 carries the SDK result.
					if(audioSwtichOpen){
						audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
						Log.i("DoyogAPI", "关闭音频 传输 result：" + (audioResult == 1 ? "成功" : "失败"));
						msg.arg1 = 1;
						msg.arg2 = audioResult;
					}else{
						audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(1, deviceId);
						Log.i("DoyogAPI", "开启音频 传输 result：" + (audioResult == 1 ? "成功" : "失败"));
						msg.arg1 = 2;
						msg.arg2 = audioResult;
					}
					handler.sendMessage(msg);
			}
			
		}
		
		/**
		 * 计时线程
		 */
		class countTimeThread extends Thread {

			@Override
			public void run() {
			
				// Runs once a second while the screen is in front and this is still countThread.
				while (!isBack && countThread == this) {
					// With no frames, connectTimes reaches 6, 12, up to 54, giving nine restarts
					// through message 27 about six seconds apart.
					if(connectTimes%6==0&&connectTimes<60&&connectTimes!=0){
						handler.sendEmptyMessage(27);
					}
					// countTimes equals 60 on one pass only, so message 25 is sent once per minute
					// of silence; a new frame resets the count and starts the cycle over.
					if(countTimes==60){
						handler.sendEmptyMessage(25);
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					// Both counters rise after the sleep, so the first check of a fresh count sees
					// 0 and sends nothing.
					countTimes++;
					connectTimes++;
				}
			}
			
		}

}
