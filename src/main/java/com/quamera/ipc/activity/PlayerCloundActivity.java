/*
 * Plays a camera's cloud recordings for today and the six days before, with a ruler of recorded
 * segments, previous and next day buttons, a calendar, an audio switch and a snapshot button. At
 * start a worker thread asks DoyogAPI for each day's segment list through a shared scratch buffer.
 * It caches an exact-length copy per yyyyMMdd day in dateMap, then posts message 12 so the main
 * thread puts the selected day on the ruler and seeks to its first segment. Seeks, stop, audio
 * switching and day queries all run on short-lived threads that call the DoyogAPI singleton and
 * report back through UiHandler messages. The SDK then pushes raw RGB_565 frames and PCM audio
 * into GetVideoStreamData and GetAudioStreamData, which draw onto the SurfaceView and write to an
 * AudioTrack. The flags showLoading, dayHasVideo, audioSwtichOpen and isCaptureIng are shared
 * between the callback thread and the main thread, and they gate what those callbacks do.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TimeUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.HWDeviceRecordRulerView;
import com.quamera.ipc.widget.calendarview.CalendarView;
import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ipc.widget.calendarview.listener.OnPagerChangeListener;
import com.quamera.ipc.widget.calendarview.listener.OnSingleChooseListener;
import com.quamera.ipc.widget.calendarview.utils.CalendarUtil;
import com.quamera.ttcam.R;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 云录制播放
 */
public class PlayerCloundActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,
        HWDeviceRecordRulerView.DeviceRecordRulerChangeListener, HWDeviceRecordRulerView.OnDeviceRecordEventListener,OnSingleChooseListener ,View.OnClickListener{

    //===============  标题===============
    private TitleBarView play_title_bar;   //标题
    private RelativeLayout captuer_btn2;   // 截图、
    //=================================================
    private RelativeLayout nextday_Btn, preday_Btn;
    /**
     * Shown when the selected day has no footage; hidden by the first drawn frame, by message 3,
     * by a day with cached items, and while the ruler is dragged.
     */
    private TextView time_norecord;  //无视频帧
    private TextView play_time;   //播放时间
    /**
     * Visible only while the ruler is being dragged, with its image showing the drag direction;
     * srcollStop hides it again.
     */
    private ImageView kjdImageView;  //重置时间指向图标
    /**
     * Icon swapped by message 21 to match audioSwtichOpen, and only after the SDK reports that the
     * switch succeeded.
     */
    private ImageView audio_img;

    /**
     * Ruler of recorded segments; it reports drags back through leftSrcoll, rightSrcoll,
     * currentTimeChange and srcollStop, and moveToTimeRule positions it with epoch seconds.
     */
    private HWDeviceRecordRulerView mRecordRulerView;
    private SurfaceView surfaceView_video;  //播放容器
    private SurfaceHolder mSurfaceHolder;   //SurfaceHolder类用于管理画布（Canvas）上表面（SurfaceView）的尺寸和格式
    private ProgressBar loading_pb;

    private RelativeLayout audio_btn; //声音开关
    /**
     * Computed once in initView as full screen width and a 16:9 height; RectOfScale is built from
     * them, so every frame is scaled to this size.
     */
    private int surfaceWidth, surfaceHeight;
    private Rect RectOfRegion; //源图区域

    /**
     * Reallocated by initVideoBitSize when a frame reports a new size index; copyPixelsFromBuffer
     * needs each frame's data to cover width*height*2 bytes of it.
     */
    private Bitmap VideoBit; // 视频图片BMP
    private RectF RectOfScale; //绘制目标区域
    private DoyogAPI doyogAPI;

    private LoadingDialog LoadingDlg; //等待对话框
    /**
     * Built on the main thread in onCreate, so its messages run there; worker threads and SDK
     * callbacks reach the views only by posting to it.
     */
    private UiHandler uiHandler; //主UI操作、

    private int apiResult;  //API返回结果

    private AudioTrack audio;  //声音播放器
    /**
     * Set on the first audio chunk that passes the gate in GetAudioStreamData, so play() is called
     * once per activity.
     */
    private boolean AudioPlayOpen = false;
    //音频开关
    private boolean audioSwtichOpen = true;

    /**
     * Size index in initVideoBitSize terms; 5 matches the 640x360 bitmap created in initView, so
     * nothing is reallocated until a frame reports another index.
     */
    private int videoReselution = 5; //视频流分辨率
    /**
     * True until the first frame is drawn; while it is true, captures are refused and audio chunks
     * are dropped.
     */
    private boolean showLoading = true;
    /**
     * Set by the capture button and cleared by GetVideoStreamData after it writes the file;
     * CaptureThread reads it after its wait to choose message 8 or 9.
     */
    private boolean isCaptureIng = false;

    private String deviceId;   //设备ID

    /**
     * Holds the time argument of the last frame, in epoch seconds; message 3 formats it against
     * curDayZeroClockTime and moves the ruler to it.
     */
    private int curPlayTime ; //当前播放时间 秒数
    /**
     * True from the start of a ruler drag until srcollStop, so message 3 leaves the ruler alone
     * and currentTimeChange writes the time label instead.
     */
    private boolean scrollIng = false;
    /**
     * Epoch seconds of local midnight of selectedDay, parsed through sdf2 in its default time
     * zone; srcollStop adds ruler offsets to it.
     */
    private int curDayZeroClockTime = 0 ; //当天0点时间  秒数
    /**
     * Days with footage in yyyyMMdd form, filled by initCloudViewItems and handed to the calendar
     * as its event list when it is first opened.
     */
    private ArrayList<String> mEventDates = new ArrayList<>();  //事件
    /**
     * Days queried at start, the six before today plus today; onSingleChoose accepts only these.
     */
    private ArrayList<String> mVideoDates = new ArrayList<>();   //已经查询过的日期
    private boolean calendarInit = false;



    private TextView calendarTitle ,day_Text;
    private LinearLayout calenderViewLayout;
    private CalendarView calendarView;
    private ImageView cancelImg ;
    /**
     * Changed by onSingleChoose and the day buttons; the day buttons change it only when dateMap
     * has footage for the new day.
     */
    private String selectedDay ; //yyyyMMdd
    /**
     * Gates frame drawing and audio; while it is false, GetVideoStreamData ignores every frame,
     * including the time update.
     */
    private boolean dayHasVideo = false; //是否有视频
    /**
     * Both formats use the default locale and zone; sdf2 parsing selectedDay plus "000000" yields
     * that day's midnight.
     */
    private SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat  sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Indexes 0 and 1 fill the year and month of the calendar title before the calendar is first
     * opened.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    /**
     * Items on the ruler for the day shown. It starts as a one-slot array holding null, which
     * getLastedPlayTime skips, and it is set to null when a day without footage is shown.
     */
    DoyogAPI.CloudStreamTimeItem[] shownDayItems =  new DoyogAPI.CloudStreamTimeItem[1];
    /**
     * Per-day cache keyed by yyyyMMdd; each value is an exact-length copy out of queryBuffer, so
     * later queries never overwrite it.
     */
    HashMap<String,DoyogAPI.CloudStreamTimeItem[]> dateMap = new HashMap<>();

    /**
     * Scratch array that DoyogLibGetCloudStreamTime fills; only the first count slots it returns
     * are read, and they are copied out before the next query reuses the buffer.
     */
    private DoyogAPI.CloudStreamTimeItem[] queryBuffer = new DoyogAPI.CloudStreamTimeItem[700];
    /**
     * 打开视频播放窗口
     *
     * @param savedInstanceState Bundle
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_play_cloud);
        // initTitleBar ends by calling initView, which assigns day_Text and LoadingDlg; both are
        // used below, so this call must come first.
        initTitleBar();

        // Every SDK call in this class passes this id; if the extra is absent it stays null.
        deviceId = getIntent().getStringExtra("deviceId");

        //获取API实例
        doyogAPI = DoyogAPI.getInstance();
        // From here on the SDK delivers frames and audio to this activity; GetVideoStreamData does
        // nothing until dayHasVideo is set, and that happens only on the main thread after
        // uiHandler exists.
        doyogAPI.setSDKCallBak(this);  //注册API

        // Starts on today's date; the midnight below comes from the same string, as yyyyMMdd plus
        // "000000" parses to 00:00:00 local time, and dividing by 1000 turns milliseconds into
        // seconds.
        selectedDay = sdf.format(new Date());
        try {
            curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // day_Text holds yyyy-MM-dd; the click handlers read it back and strip the dashes, so this
        // format must be kept.
        day_Text.setText( selectedDay.substring(0,4) + "-" + selectedDay.substring(4,6)
                + "-" + selectedDay.substring(6,8));

        //初始化窗口指针
        uiHandler = new UiHandler();

        // Closed by message 12 once initCloudViewItems has queried all seven days.
        LoadingDlg.showDialog();

        //连接声音播放器
        int bufsize = AudioTrack.getMinBufferSize( 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // 8000 Hz, mono, 16-bit PCM in streaming mode with twice the minimum buffer;
        // GetAudioStreamData writes the SDK's chunks straight into it, so this format has to match
        // what the SDK sends.
        audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufsize*2, AudioTrack.MODE_STREAM);


        // Turns voice transfer on at start, matching audioSwtichOpen's initial true;
        // audioOperatorThread sends 0 to turn it off and 1 to turn it on.
        doyogAPI.DoyogLibStartLiveVoiceOnOff(1,null);

        //初始化云视频信息
        new Thread(new initCloudViewItems()).start();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The screen below registers itself again when it resumes, which comes first.
        if(doyogAPI.mSelf == this){
            doyogAPI.setSDKCallBak(null);
        }
        audio.release();
    }

    private void initTitleBar(){
        play_title_bar=(TitleBarView) findViewById(R.id.play_title_bar);
        play_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE);
        //设置标题
        play_title_bar.setTitleText(R.string.setting_cloudsave);
        //设置左上按钮
        play_title_bar.setBtnLeftImage(R.drawable.back);
        // Back from the title bar does what the hardware back key does in onKeyDown: stop cloud
        // playback on a worker thread, then finish with a slide animation.
        play_title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop call runs on its own thread so finish() does not wait on the SDK; that
                // thread can still be running after the activity closes.
                new Thread(new stopVideoPlay()).start();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // With a translucent status bar the layout extends under it, so the title bar is pushed
        // down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int h = ScreenUtil.getStatusBarHeight(getBaseContext());
            //设置状态栏高度
            play_title_bar.setTitleTopMaging(h);
        }

        // Called from here so that every view field is set before onCreate continues past
        // initTitleBar.
        initView();
    }

    private void initView() {
        play_time = (TextView) findViewById(R.id.play_time);
        kjdImageView = (ImageView) findViewById(R.id.kjdImageView);
        time_norecord = (TextView) findViewById(R.id.time_norecord);
        // Created here rather than in onCreate, because onCreate shows it right after initTitleBar
        // returns.
        LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading); //等待框

        mRecordRulerView = (HWDeviceRecordRulerView) findViewById(R.id.device_record_ruler_view);
        // The activity takes both ruler listeners, so drags arrive at leftSrcoll, rightSrcoll,
        // currentTimeChange and srcollStop.
        mRecordRulerView.setOnDeviceRecordEventListener(this);
        mRecordRulerView.setOnRulerChangeListener(this);
        mRecordRulerView.setMove(true);

        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setOnSingleChooseListener(this);
        calendarTitle = (TextView) findViewById(R.id.title);
        calendarTitle.setText(cDate[0] + "年" + cDate[1] + "月");
        // Keeps the title in step when the calendar pages between months.
        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
             @Override
             public void onPagerChanged(int[] date) {
                 calendarTitle.setText(date[0] + "年" + date[1] + "月");
             }
        });

        day_Text = (TextView) findViewById(R.id.day_Text);
        calenderViewLayout = (LinearLayout) findViewById(R.id.calenderViewLayout);
        calenderViewLayout.setVisibility(View.GONE);
        // Opens the calendar at the day currently displayed: day_Text in yyyy-MM-dd loses its
        // dashes and is cut into year, month and day.
        day_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shownDay = day_Text.getText().toString().replace("-","");
                // Integer.valueOf drops leading zeros, so month "03" becomes 3 and the strings
                // passed below take the form year.3 and year.3.7.
                int year = Integer.valueOf(shownDay.substring(0, 4)) ;
                int month = Integer.valueOf(shownDay.substring(4, 6)) ;
                int day = Integer.valueOf(shownDay.substring(6, 8)) ;
                // The calendar is built once, on first open, with its outer bounds, the span from
                // seven days back to today, and mEventDates; later opens only jump to the
                // displayed day.
                if(!calendarInit) {
                    calendarView.setStartEndDate("2017.1", "2027.1")
                    .setDisableStartEndDate(CalendarUtil.getBeforSevenDateStr(), CalendarUtil.getCurrentDateStr())
                    .setInitDate(year+"." + month)
                    .setSingleDate(year+"." + month + "." + day)
                    .setEventList(mEventDates)
                    .init();
                    calenderViewLayout.setVisibility(View.VISIBLE);
                    calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(PlayerCloundActivity.this, R.anim.push_bottom_in));
                    // The title follows selectedDay, which can differ from day_Text after a day
                    // button lands on a day without footage.
                    calendarTitle.setText(Integer.valueOf(selectedDay.substring(0,4)) + "年" +
                            Integer.valueOf(selectedDay.substring(4,6)) + "月");
                    calendarInit = true;
                }else{
                    calenderViewLayout.setVisibility(View.VISIBLE);
                    calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(PlayerCloundActivity.this, R.anim.push_bottom_in));
                    calendarView.toSpecifyDate(year ,month,day);
                    calendarTitle.setText(Integer.valueOf(selectedDay.substring(0,4)) + "年" +
                            Integer.valueOf(selectedDay.substring(4,6)) + "月");
                }
            }
        });
        cancelImg = (ImageView) findViewById(R.id.cancelImg);
        // Closing only hides the panel; the calendar keeps its state for the next open.
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calenderViewLayout.setVisibility(View.GONE);
                calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(PlayerCloundActivity.this, R.anim.push_bottom_out));
            }
        });


        /**音频**/
        audio_img = (ImageView) findViewById(R.id.audio_img);
        audio_btn = (RelativeLayout) findViewById(R.id.audio_btn);
        /**视频**/
        surfaceView_video =(SurfaceView) findViewById(R.id.surfaceView_video);
        // Screen width in pixels; the surface is sized to full width at 16:9, so a 1080-pixel
        // width gives 1080*9/16 = 607 pixels of height after integer division.
        DisplayMetrics dm = new DisplayMetrics();
        super.getWindowManager().getDefaultDisplay().getMetrics(dm);
        surfaceWidth = dm.widthPixels;
        surfaceHeight = dm.widthPixels*9/16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        surfaceView_video.setLayoutParams(lp);

        // A null source rect makes drawBitmap take the whole bitmap and scale it into RectOfScale,
        // so every size from initVideoBitSize fills the same area.
        RectOfRegion =  null;
        // Matches videoReselution's initial 5 (640x360 RGB_565), so a 360P stream draws without
        // reallocating.
        VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
        RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);

        mSurfaceHolder = surfaceView_video.getHolder();

        loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
        // The SDK call runs on a worker thread; message 21 closes the dialog and updates the icon.
        audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDlg.showDialog();
                new Thread(new audioOperatorThread()).start();
            }
        });

        captuer_btn2 = (RelativeLayout) findViewById(R.id.captuer_btn2);
        captuer_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showLoading stays true until a frame has been drawn, so there is no picture to
                // save yet.
                if(showLoading){ //判断是否在加载中
                    ToastMessage(R.string.capture_fail); //消息提示
                }else{
                    // The flag is set before the thread starts, so the next frame drawn by
                    // GetVideoStreamData writes the file.
                    isCaptureIng = true;
                    LoadingDlg.showDialog(); //加载进度条
                    new Thread(new CaptureThread()).start();
                }

            }
        });

        preday_Btn = (RelativeLayout) findViewById(R.id.preday_Btn);
        nextday_Btn = (RelativeLayout) findViewById(R.id.nextday_Btn);
        // Both day buttons are handled by onClick at the end of this class.
        preday_Btn.setOnClickListener(this);
        nextday_Btn.setOnClickListener(this);

        RelativeLayout texxlayout = (RelativeLayout) findViewById(R.id.texxlayout);
        // Setting a listener, even a null one, marks the view clickable, so taps on this area are
        // consumed and do not reach the views behind it.
        texxlayout.setOnClickListener(null);  //空

        // The label and ruler show the current clock time before any footage loads; the ruler
        // takes epoch seconds, hence getTime()/1000.
        Date curd = new Date();
        String curDStr = sdf2.format(curd) ;
        // sdf2 gives yyyyMMddHHmmss, so characters 8 to 14 are HH, mm and ss.
        play_time.setText(curDStr.substring(8,10) +":" + curDStr.substring(10,12) + ":" + curDStr.substring(12,14));
        mRecordRulerView.moveToTimeRule((int)(curd.getTime()/1000));

    }


    /**
     * 按键事件
     *
     * @param keyCode
     *            int
     * @param event
     *            KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returned, so every key, including those not handled below, is consumed and the
        // default handling never runs.
        boolean supRetVal = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: /* 监听按键 */ {
                // Same sequence as the title bar's back button: stop on a worker thread, then
                // finish with a slide animation.
                new Thread(new stopVideoPlay()).start();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // Volume moves two steps per press on the music stream, which the AudioTrack plays
                // on, and the system volume panel is shown.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-2,
                        AudioManager.FLAG_SHOW_UI);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume+2,
                        AudioManager.FLAG_SHOW_UI);
                break;
            }
            default:
                break;
        }

        return supRetVal;
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {

    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {

    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int name, int status) {

    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {

    }

    /**
     * 获取音频流数据
     *
     * @param devId
     *            String
     * @param audioData
     *            byte[]
     * @param size
     *            int
     * @return void
     */
    @Override
    public void GetAudioStreamData(String devId, byte[] audioData, int size) {
        // Audio is written only after the first video frame has been drawn, while the day shown
        // has footage and while the audio switch is on. The AudioTrack is started once, lazily, on
        // the first chunk that passes this check.
        if(!showLoading&&audioSwtichOpen&&dayHasVideo){ //加载完成且音频开关打开
            if (!AudioPlayOpen){ ///播放声音
                AudioPlayOpen = true;
                audio.play();
            }
            try{
                audio.write(audioData,0,size);//实际的播放
            }catch(Exception e){
                Log.i("DoyogAPI", "GetAudioStreamData Exception:" + e.getLocalizedMessage());
            }
        }

    }

    /**
     * 获取视频流数据
     *
     * @param devId
     *            String
     * @param data
     *            byte[]
     * @param size
     *            int
     * @return void
     */
    @Override
    public void GetVideoStreamData(String devId, byte[] data, int size, int sizeType,
                                   int type, int time) {
        // Frames that arrive while the shown day has no cached items are dropped without touching
        // the surface or the play time.
        if(dayHasVideo){ //有视频才播放
            try{
                // The UI is told only when the frame time changes, so several frames within the
                // same second post a single message 3.
                if(time!=curPlayTime){
                    curPlayTime = time;
                    uiHandler.sendEmptyMessage(3); //更新播放时间与位置
                }
                // lockCanvas returns null when the surface is not ready; the frame is then skipped
                // entirely, including the first-frame and capture steps below.
                Canvas canvas = mSurfaceHolder.lockCanvas(null);  // 绘图锁 防止等待数据时候多线程绘制而抛出异常
                if(null!=canvas){
                    try{
                        // A new size index reallocates VideoBit before the copy; an index outside
                        // 0 to 6 updates videoReselution but keeps the old bitmap.
                        if(videoReselution!=sizeType){
                            videoReselution = sizeType;
                            initVideoBitSize(videoReselution);
                        }
                        canvas.drawColor(Color.BLACK);  //绘图 画布

                        ByteBuffer buff = ByteBuffer.wrap(data); //将 bytes数组 包装到缓冲区
                        buff.rewind(); //  倒回此缓冲区的开始位置
                        // RGB_565 uses 2 bytes per pixel, so data must hold at least width*height*2
                        // bytes for the current VideoBit. At 640x360 that is 460800 bytes. A shorter
                        // buffer throws, the catch below logs it, and that frame is dropped; the
                        // canvas is still unlocked.
                        VideoBit.copyPixelsFromBuffer(buff);  //将缓冲区的像素数据复制到此位图中
                        buff.position(0);

                        canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null); //画bitmap
                    }finally{
                        mSurfaceHolder.unlockCanvasAndPost(canvas); //解锁绘制
                    }

                    // Runs after the canvas is posted, so the spinner hides only once a picture is
                    // on screen; clearing the flag also opens the gate for audio and capture.
                    if(showLoading){ // 加载中图标
                        showLoading = false;
                        uiHandler.sendEmptyMessage(1); //  取消加载动画、显示视频文字
                    }

                    // The file is written here, on the callback thread, from the frame just drawn.
                    // CaptureThread only plays the shutter sound, waits, and posts message 8, or 9
                    // when no frame came.
                    if(isCaptureIng){ //截屏中
                        BitmapUtil.caputureOneFile(VideoBit); //截屏()
                        isCaptureIng = false;
                    }

                }
            }catch (Exception e){
                Log.i("DoyogAPI", "GetVideoStreamData Exception："+ e.getLocalizedMessage());
            }
        }
    }

    /**
     * 当前下载的文件字节数
     *
     * @param devId
     *            String
     * @param filename
     *            String
     * @param sumNum
     *            int
     * @param num
     *            int
     * @return void
     */
    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename, int sumNum,
                                             int num) {

    }

    @Override
    public void touch(boolean istouch) {
    }

    /**
     * 在录像条上面滚动事件
     *
     */
    @Override
    public void leftSrcoll() {
        // Drag started: message 3 stops moving the ruler, and currentTimeChange takes over the
        // time label until srcollStop.
        scrollIng = true;
        time_norecord.setVisibility(View.GONE);  //无录像条
        kjdImageView.setVisibility(View.VISIBLE); //刻度表
        // Backward icon for a leftward drag; rightSrcoll sets the forward one.
        kjdImageView.setImageResource(R.drawable.playback_back); //指向图
    }

    @Override
    public void rightSrcoll() {
        scrollIng = true;
        time_norecord.setVisibility(View.GONE);
        kjdImageView.setVisibility(View.VISIBLE);
        kjdImageView.setImageResource(R.drawable.playback_forward);

    }

    /**
     * 停止滚动
     * @param time
     * @param isExistRecord  是否存在录像
     */
    @Override
    public void srcollStop(long time, boolean isExistRecord) {
        scrollIng = false;
        kjdImageView.setVisibility(View.GONE);
        // The ruler reports its position in 2-second units from the day's midnight, so time 1800
        // means 3600 seconds, 01:00:00 of selectedDay, added to curDayZeroClockTime to get epoch
        // seconds.
        int t = (int) (curDayZeroClockTime + 2*time);
        Log.i("DoyogAPI","isExistRecord："+ isExistRecord);
        // The seek is started whether or not isExistRecord is true; seekPlay only logs its result.
        new Thread(new seekPlay(t)).start();   //跳到指定时间

    }
    @Override
    public void currentTimeChange(int currentTime) {
        if(scrollIng){ //滚动中
            // Same 2-seconds-per-unit scale as srcollStop, so a position of 1800 is formatted from
            // 3600 seconds.
            String time = TimeUtil.formatCurTimeSecond(currentTime*2) ; //一个刻度 2秒  时间更新
            play_time.setText(time);
        }
    }

    @Override
    public void timeLevelChange(int oldTimeLevel, int newTimeLeval, int scaleTime) {

    }

    @Override
    public void timeDayChange(String dates) {

    }

    @Override
    public void currentTimeConfirm() {

    }

    /**
     * 时间选择
     * @param view
     * @param date
     */
    @Override
    public void onSingleChoose(View view, DateBean date) {

        // getSolar holds year, month and day at indexes 0 to 2, read here as the chosen date.
        int year  = date.getSolar()[0] ;
        int month =  date.getSolar()[1];
        int day =  date.getSolar()[2];
        // Pads month and day to two digits to form yyyyMMdd, so month 3 and day 7 end in 0307 and
        // the key matches mVideoDates and dateMap.
        String selecteay = String.valueOf(year)  + (month > 9 ? month:"0"+month) + (day > 9?day:"0"+day);
        calendarTitle.setText(year + "年" + month + "月");
        // Only the seven days queried at start are accepted; any other choice leaves the calendar
        // open with just its title updated.
        if(mVideoDates.contains(selecteay)){
            selectedDay = selecteay;
            calenderViewLayout.setVisibility(View.GONE);
            calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));

            Log.i("DoyogAPI","onSingleChoose ："+ selectedDay);
            day_Text.setText( selectedDay.substring(0,4) + "-" + selectedDay.substring(4,6)
                    + "-" + selectedDay.substring(6,8));

            DoyogAPI.CloudStreamTimeItem[] dayItems = dateMap.get(selectedDay);
            // A queried day with no footage: dayHasVideo turns drawing and audio off, and the
            // ruler and label are reset.
            if(dayItems==null){
                dayHasVideo = false;
                time_norecord.setVisibility(View.VISIBLE);
                play_time.setText("00:00:00");
                // Clearing shownDayItems empties the ruler, and getLastedPlayTime then returns 0.
                shownDayItems  = null;
                mRecordRulerView.setCloudStreamTimeItem(shownDayItems , 0);
                mRecordRulerView.moveToTimeRule(0);
            }else{
                dayHasVideo = true;
                time_norecord.setVisibility(View.GONE);

                // Midnight of the chosen day, so later ruler offsets and message 3 are measured
                // from it.
                try {
                    curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String selectDaytimes = selectedDay + "000000" ;
                try {
                    Date selecD = sdf2.parse(selectDaytimes);
                    shownDayItems = dayItems;
                    // Items keep the order the SDK returned them in; playback starts at the first
                    // item's start_time, in epoch seconds, and the ruler jumps there too.
                    DoyogAPI.CloudStreamTimeItem firstItem = shownDayItems[0] ;
                    // The ruler takes the day's midnight in milliseconds here, while
                    // moveToTimeRule takes seconds.
                    mRecordRulerView.setCloudStreamTimeItem(shownDayItems, selecD.getTime());
                    mRecordRulerView.moveToTimeRule(firstItem.start_time);
                    new Thread(new seekPlay(firstItem.start_time)).start();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 按分辨率初始化视频位图大小
     *
     * @param index
     *            int
     * @return void
     */
    public void initVideoBitSize(int index) {
        // Maps the SDK's size index to a bitmap of that frame size; each needs width*height*2
        // bytes, so index 0 needs 1920*1080*2 = 4,147,200 bytes per frame. Unknown indexes leave
        // VideoBit as it is.
        switch (index) {
            case 0: /* 1080P */ {
                VideoBit = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                break;
            }
            case 1: /* 720P */ {
                VideoBit = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                break;
            }
            case 2: /* WVGA */ {
                VideoBit = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
                break;
            }
            case 3: /* VGA */ {
                VideoBit = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
                break;
            }
            case 4: /* 2K */ {
                VideoBit = Bitmap.createBitmap(2560, 1440, Bitmap.Config.RGB_565);
                break;
            }
            case 5: /* 360P */ {
                VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                break;
            }
            case 6: /* 4K */ {
                VideoBit = Bitmap.createBitmap(3840, 2160, Bitmap.Config.RGB_565);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, where onCreate builds it, and applies worker and callback results
     * to the views: 1 is the first frame, 3 the play time, 11 a one-day query, 12 the startup
     * query, 21 the audio switch, 8 and 9 the capture result.
     */
    class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        public UiHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First frame drawn: hide the spinner and the no-footage label.
                case 1: /* 关闭加载动画 */ {
                    loading_pb.setVisibility(View.GONE);
                    time_norecord.setVisibility(View.GONE);
                    break;
                }
                case 3:{ //更新播放时间、移动录像条
                    // curPlayTime is read when the message runs, so several queued messages all
                    // show the latest frame time.
                    String str = TimeUtil.formatCurTime(curPlayTime,curDayZeroClockTime);
                    play_time.setText(str);
                    if(!scrollIng){ //未在滚动时才移动录像条
                        // A frame arriving means footage is playing, so any leftover no-footage
                        // label is hidden.
                        if(time_norecord.getVisibility() == View.VISIBLE) {time_norecord.setVisibility(View.GONE);}
                        mRecordRulerView.moveToTimeRule(curPlayTime); ///*滚动到指定的时间
                    }
                    break;
                }
                case 11:{ //更新当天视频片段
                    LoadingDlg.closeDialog();
                    // arg1 is the count DoyogLibGetCloudStreamTime returned for selectedDay; zero
                    // leaves the ruler and playback as they were.
                    int videoSize = msg.arg1;
                    if(0 != videoSize){
                        try {
                            curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String selectDaytimes = selectedDay + "000000" ;
                        try {
                            Date selecD = sdf2.parse(selectDaytimes);
                            // Copies exactly videoSize entries so the cached array has no trailing
                            // empty slots; a count of 12 copies slots 0 to 11.
                            shownDayItems = new DoyogAPI.CloudStreamTimeItem[videoSize];
                            System.arraycopy(queryBuffer,0,shownDayItems,0 ,videoSize);
                            // Cached under selectedDay, so later visits to this day skip the
                            // query.
                            dateMap.put(selectedDay , shownDayItems);
                            mRecordRulerView.setCloudStreamTimeItem(shownDayItems , selecD.getTime());
                            DoyogAPI.CloudStreamTimeItem firstItem = shownDayItems[0] ;
                            mRecordRulerView.moveToTimeRule(firstItem.start_time);
                            new Thread(new seekPlay(firstItem.start_time)).start();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                case 12:{ //录像
                    LoadingDlg.closeDialog();
                    // The startup query ends with today, which is selectedDay from onCreate; a
                    // missing entry means today has no footage, and only the dialog is closed.
                    DoyogAPI.CloudStreamTimeItem[] todayItems = dateMap.get(selectedDay) ;
                    if(todayItems != null){
                        dayHasVideo = true;
                        time_norecord.setVisibility(View.GONE);
                        String selectDaytimes = selectedDay + "000000" ;
                        try {
                            Date selecD = sdf2.parse(selectDaytimes);
                            // When today's entry exists, it was the last array initCloudViewItems
                            // assigned to shownDayItems, so shownDayItems and todayItems are the same array here.
                            mRecordRulerView.setCloudStreamTimeItem(shownDayItems, selecD.getTime());
                            DoyogAPI.CloudStreamTimeItem firstItem = shownDayItems[0] ;
                            mRecordRulerView.moveToTimeRule(firstItem.start_time);
                            new Thread(new seekPlay(firstItem.start_time)).start();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 21: /* 音频开关 */ {
                    // arg1 tells which way the switch went (1 off, 2 on) and arg2 is the SDK
                    // result, where 1 means success; on failure audioSwtichOpen and the icon stay
                    // as they were.
                    int audioResult = msg.arg2;
                    if(audioResult==1){
                        ToastMessage(R.string.setting_success);
                        if(msg.arg1==1){//已关闭
                            audioSwtichOpen = false;
                            audio_img.setImageResource(R.drawable.audio_close);
                        }else{
                            audioSwtichOpen = true;
                            audio_img.setImageResource(R.drawable.audio_open);
                        }
                    }else{
                        ToastMessage(R.string.setting_fail);
                    }
                    LoadingDlg.closeDialog();
                    break;
                }
                // Posted by CaptureThread when it finds the capture flag cleared, meaning a frame
                // was written.
                case 8 /*截屏成功*/: {
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_succ);
                    break;
                }
                case 9 /* 截屏失败 */: {
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_fail);
                    break;
                }
                default:
                    break;
            }
        }
    }

    //截屏线程
    class CaptureThread extends Thread {
        @Override
        public void run() {

            //播放截屏音效
            Utils.shootSound(PlayerCloundActivity.this);
            try {
                // The 500 ms wait gives the callback thread time to draw a frame and write the
                // capture before the result is shown. A flag still set means no file was written.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //发送消息
            uiHandler.sendEmptyMessage(isCaptureIng ? 9 : 8);
            // Cleared here as well, so a capture that got no frame within the wait is not written
            // by a later frame.
            isCaptureIng = false;
        }
    }


    //当前时间点可能在空白中、所以要找到当前时间点之后下一片段的开始时间
    public int getLastedPlayTime(int t){
        // Scans in array order and returns the first start_time strictly after t, so it finds the
        // next segment only when items are sorted by start. With starts 100 and 500, t = 300 gives
        // 500 and t = 500 gives 0. Null slots are skipped, and 0 means none was found.
        int lasttime = 0 ;
        if(shownDayItems != null ){
            for (int i=0; i<shownDayItems.length;i++) {
                DoyogAPI.CloudStreamTimeItem item = shownDayItems[i] ;
                if(item != null){
                    if(item.start_time > t){
                        return item.start_time ;
                    }
                }
            }
        }
        return lasttime;
    }

    //跳转到指定播放位置
    class seekPlay implements Runnable {
        /**
         * Target time in epoch seconds, as produced by srcollStop or taken from a segment's
         * start_time.
         */
        private int time ;
        public seekPlay(int time){
            this.time = time ;
        }
        @Override
        public void run() {
            if(doyogAPI !=null){
                // The result is only logged; no UI message follows, whether the seek succeeds or
                // not.
                int result = doyogAPI.DoyogLibSetMoviePosition(null, time ,deviceId);
                Log.i("DoyogAPI","移动到：time="+this.time +",result:" +result);
            }else{
                Log.i("DoyogAPI","null" + String.valueOf(doyogAPI));
            }
        }
    }

    //停止视频控制线程
    class stopVideoPlay implements Runnable {
        @Override
        public void run() {
            // Mode 0 asks the SDK to stop cloud playback for this device; a result of 1 is logged
            // as success.
            int result = doyogAPI.DoyogLibPlaybackMovieFile(0,null,deviceId);
            Log.i("DoyogAPI","停止云播放:"+(result==1?"成功":"失败"));
        }
    }

    /**
     *  切换音频
     *
     */
    class audioOperatorThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 21;
            int audioResult;
            // Reads audioSwtichOpen to pick the direction; the flag flips only when message 21
            // reports success, so a second tap before that repeats the same request.
            if(audioSwtichOpen){ //开启状态
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0,null);
                Log.i("DoyogAPI","关闭音频 传输 result："+(audioResult==1?"成功":"失败"));
                msg.arg1 = 1;
                msg.arg2 = audioResult;
            }else{
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(1,null);
                Log.i("DoyogAPI","开启音频 传输 result："+(audioResult==1?"成功":"失败"));
                msg.arg1 = 2;
                msg.arg2 = audioResult;
            }
            uiHandler.sendMessage(msg);
        }
    }

    //获取云视频片段
    class getCloudVideoItems implements Runnable {
        @Override
        public void run() {
            // A fresh buffer for each query, since message 11 copies from queryBuffer later on the
            // main thread and another query could otherwise refill the same array first.
            queryBuffer = new DoyogAPI.CloudStreamTimeItem[700];
            Log.i("DoyogAPI" ,"DoyogLibGetCloudStreamTime："+ selectedDay + ",deviceId:" +deviceId);
            int videoSize = doyogAPI.DoyogLibGetCloudStreamTime(selectedDay , queryBuffer,deviceId);
            Message msg = new Message();
            msg.what = 11;
            // arg1 carries the count; message 11 reads selectedDay again, so selectedDay must not
            // change in between.
            msg.arg1 = videoSize;
            uiHandler.sendMessage(msg);
        }
    }

    //初始化前六天及当天的云视频片段
    class initCloudViewItems implements Runnable {
        @Override
        public void run() {
            queryBuffer = new DoyogAPI.CloudStreamTimeItem[700];
            // Queries yesterday first, back to six days ago, and then today; each day enters
            // mVideoDates even without footage, while only days with a positive count enter
            // mEventDates and dateMap.
            for(int i = 1 ;i<=6;i++){
                String qryDay = CalendarUtil.getDaysAgoDateStr(i) ;
                mVideoDates.add(qryDay);

                int videoSize = doyogAPI.DoyogLibGetCloudStreamTime(qryDay , queryBuffer,deviceId);
                Log.i("DoyogAPI" ,"初始化日期播放片段："+ qryDay + ",videoSize:" +videoSize);
                if(videoSize>0){
                    mEventDates.add(qryDay);
                    shownDayItems = new DoyogAPI.CloudStreamTimeItem[videoSize];
                    // Copied out at once because the next day's query reuses queryBuffer; a count
                    // of 5 copies slots 0 to 4.
                    System.arraycopy(queryBuffer,0,shownDayItems,0 ,videoSize);
                    dateMap.put(qryDay , shownDayItems);
                }
            }
            String qryDay = selectedDay ;
            mVideoDates.add(qryDay);
            int videoSize = doyogAPI.DoyogLibGetCloudStreamTime(qryDay , queryBuffer,deviceId);
            Log.i("DoyogAPI" ,"初始化日期播放片段："+ qryDay + ",videoSize:" +videoSize);
            // If today has no footage, shownDayItems keeps the latest earlier day's array or its
            // initial one-slot array, and message 12 finds no entry for today.
            if(videoSize>0){
                mEventDates.add(qryDay);
                shownDayItems = new DoyogAPI.CloudStreamTimeItem[videoSize];
                System.arraycopy(queryBuffer,0,shownDayItems,0 ,videoSize);
                dateMap.put(qryDay , shownDayItems);
            }
            // Posted after all seven queries; the handler closes the dialog opened in onCreate.
            uiHandler.sendEmptyMessage(12);
        }
    }

    /**
     * preday_Btn nextday_Btn
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.preday_Btn :{
                // Works from the day shown in day_Text, not from selectedDay; after a step onto a
                // day without footage only day_Text moves, so the next step continues from that
                // day.
                String shownDay = day_Text.getText().toString().replace("-","");
                // The oldest reachable day is the compact date seven days back from CalendarUtil;
                // pressing the button on that day only logs.
                if(shownDay.equals(CalendarUtil.getBeforSevenDateCompactStr())){
                    Log.i("DoyogAPI","已到第一天了");
                }else{
                    Calendar c = Calendar.getInstance();
                    try {
                        Date selectd = sdf.parse(shownDay);
                        c.setTime(selectd);
                        // Calendar carries the step across month and year ends, so day 1 of a
                        // month becomes the last day of the previous month.
                        c.set(Calendar.DATE, c.get(Calendar.DATE) - 1); //设置为前一天
                        String tempDay = sdf.format(c.getTime());
                        day_Text.setText( tempDay.substring(0,4) + "-" + tempDay.substring(4,6) + "-" + tempDay.substring(6,8));

                        DoyogAPI.CloudStreamTimeItem[] tempDayItems = dateMap.get(tempDay);
                        // No cached footage: the shown day changes but selectedDay does not, and
                        // dayHasVideo turns frames and audio off.
                        if(tempDayItems==null){
                            dayHasVideo = false;
                            time_norecord.setVisibility(View.VISIBLE);
                            play_time.setText("00:00:00");
                            shownDayItems  = null;
                            mRecordRulerView.setCloudStreamTimeItem(shownDayItems , 0);
                            mRecordRulerView.moveToTimeRule(0);
                            return ;
                        }

                        // Same value as tempDay; from here on the new day becomes the selected
                        // one.
                        selectedDay = sdf.format(c.getTime());
                        Log.i("DoyogAPI","前一天 ："+ selectedDay);
                        try {
                            curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        day_Text.setText( selectedDay.substring(0,4) + "-" + selectedDay.substring(4,6)
                                + "-" + selectedDay.substring(6,8));

                        DoyogAPI.CloudStreamTimeItem[] dayItems = dateMap.get(selectedDay);
                        if(dayItems==null){
                            LoadingDlg.showDialog();
                            new Thread(new getCloudVideoItems()).start();
                        }else{
                            dayHasVideo = true;
                            time_norecord.setVisibility(View.GONE);
                            try {
                                curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String selectDaytimes = selectedDay + "000000" ;
                            try {
                                Date selecD = sdf2.parse(selectDaytimes);
                                // Puts the cached day on the ruler and seeks to its first segment,
                                // as onSingleChoose does.
                                shownDayItems = dayItems;
                                mRecordRulerView.setCloudStreamTimeItem(shownDayItems , selecD.getTime());
                                DoyogAPI.CloudStreamTimeItem firstItem = shownDayItems[0] ;
                                mRecordRulerView.moveToTimeRule(firstItem.start_time);
                                new Thread(new seekPlay(firstItem.start_time)).start();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case  R.id.nextday_Btn :{
                String shownDay = day_Text.getText().toString().replace("-","");
                // Today is the last reachable day; the comparison reads the current clock, so the
                // limit moves forward when midnight passes.
                if(shownDay.equals(sdf.format(new Date()))){
                    Log.i("DoyogAPI","已到最后一天了");
                }else{
                    Calendar c = Calendar.getInstance();
                    try {
                        Date selectd = sdf.parse(shownDay);
                        c.setTime(selectd);
                        // Adds one day, carrying across month and year ends.
                        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1); //设置为后一天
                        String tempDay = sdf.format(c.getTime());
                        day_Text.setText( tempDay.substring(0,4) + "-" + tempDay.substring(4,6) + "-" + tempDay.substring(6,8));

                        DoyogAPI.CloudStreamTimeItem[] tempDayItems = dateMap.get(tempDay);
                        // No cached footage: the shown day moves forward but selectedDay stays,
                        // and dayHasVideo turns playback input off.
                        if(tempDayItems==null){
                            dayHasVideo = false;
                            time_norecord.setVisibility(View.VISIBLE);
                            play_time.setText("00:00:00");
                            shownDayItems  = null;
                            mRecordRulerView.setCloudStreamTimeItem(shownDayItems , 0);
                            mRecordRulerView.moveToTimeRule(0);
                            return ;
                        }


                        selectedDay = sdf.format(c.getTime());
                        Log.i("DoyogAPI","后一天 ："+ selectedDay);
                        try {
                            curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        day_Text.setText( selectedDay.substring(0,4) + "-" + selectedDay.substring(4,6)
                                + "-" + selectedDay.substring(6,8));

                        DoyogAPI.CloudStreamTimeItem[] dayItems = dateMap.get(selectedDay);
                        if(dayItems==null){
                            LoadingDlg.showDialog();
                            new Thread(new getCloudVideoItems()).start();
                        }else{
                            try {
                                curDayZeroClockTime = (int) (sdf2.parse(selectedDay + "000000").getTime()/1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String selectDaytimes = selectedDay + "000000" ;
                            try {
                                dayHasVideo = true ;
                                time_norecord.setVisibility(View.GONE);
                                Date selecD = sdf2.parse(selectDaytimes);
                                // Puts the cached day on the ruler and seeks to its first segment,
                                // in the same way as the previous-day branch.
                                shownDayItems = dayItems;
                                mRecordRulerView.setCloudStreamTimeItem(shownDayItems , selecD.getTime());
                                DoyogAPI.CloudStreamTimeItem firstItem = shownDayItems[0] ;
                                mRecordRulerView.moveToTimeRule(firstItem.start_time);
                                new Thread(new seekPlay(firstItem.start_time)).start();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }

}
