/*
 * A horizontal timeline ruler for one day of cloud recordings. It draws ticks and hour labels
 * around a fixed centre indicator, shades the recorded intervals, and lets the user pan by
 * dragging or flinging and zoom by pinching. The position under the indicator is centreCount,
 * counted in two-second steps from dayTime and clamped to 0..43200. onDraw, the touch code, the
 * fling handler and the playback handler all read and write it, together with lineCount and
 * levelScale, which set how many slots span the screen and how many steps one slot covers. Touch
 * input and record shading take effect only after setMove(true); changes are reported through the
 * two listener interfaces.
 */
package com.quamera.ipc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.exception.CrashApplication;
import com.quamera.ipc.widget.util.HWDateUtil;
import com.quamera.ipc.widget.util.HWScreenUtil;
import com.quamera.ipc.widget.util.HWUIUtils;
import com.quamera.ttcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HWDeviceRecordRulerView extends View {
    /**线画笔*/
    Paint mLinePaint;
    /**线画笔*/
    Paint mOutLinePaint;
    /**文字画笔*/
    Paint mTextPaint;
    /**录像画笔*/
    Paint mRecordPaint;
    /**警报提醒画笔*/
    Paint mRecordAlerterPaint;
    /**隔天画线画笔*/
    Paint mDivideDayLinePaint;
    /**中央指示线画笔*/
    Paint mIndicatorPaint;

    /**线条颜色*/
    int lineColor;
    /**字体颜色*/
    int textColor;
    /**视图高度*/
    int viewHeight;
    /**线条宽度*/
    int lineWight;
    /**字体大小*/
    int textSize;
    /**录像部分颜色*/
    int recordColor;
    /**警报部分颜色	*/
    int alerterColor;
    /**隔天画线颜色*/
    int divideDayLineColor;
    /**最小刻度*/
    int minLineHeight;
    /***中等刻度**/
    int mediumLineHeight;
    /**大刻度*/
    int maxLineHeight;
    /**中央指示线条粗细*/
    int indicatorLineWidth;
    /**中央指示线条颜色*/
    int indicatorLineColor;

    /**边界最小位置*/
    private final int MIN_SCALE_COUNT = 450;
    /**边界最大位置*/
    private final int MAX_SCALE_COUNT = 5400;
    /**默认位置*/
    private final int DEFALT_SCALE_COUNT = 1800;
    /**最小间隔时间*/
    private final int LEVEL_SCALE_MINUTE = 1;
    /**两小时间隔单位*/
    private final int LEVEL_SCALE_HOUR = 2;
    /**一天间隔单位*/
    private final int LEVEL_SCALE_DAY = 3;
    /**两小时间隔中2值*/
    private final int LEVEL_MIN_2 = 6;
    /**一天间隔时间中2值*/
    private final int LEVEL_MIN_3 = 12;
    /**
     * Only stored by setContext and returned by getTsContext; nothing else in this class reads it.
     */
    private long mTsContext;

    /**级别（一天显示总数据）*/
    private int levelScale = 1;
    /**间隔宽度*/
    float scapeWight = 10;
    /**中央计数*/
    int centreCount = 0;
    /**偏移量(视图偏移时间)*/
    int mOffsetTime = 0;
    /**
     * Sub-slot shift in pixels, subtracted from every x position in onDraw and
     * drawRecordTimeSection so the ruler can sit between slot boundaries during playback; set by
     * PlayTimerHandler and zeroed whenever the user pans.
     */
    float mOffsetTimeSpace = 0;
    /**行数*/
    int lineCount = DEFALT_SCALE_COUNT;


    /**
     * Start of the shown day in milliseconds; dayTime/1000 gives the seconds base that stream item
     * times and moveToTimeRule are measured from.
     */
    long dayTime = 0;
    /**是否是启动*/
    private boolean isFirst = true;
    /**当前天数*/
    int currentDay = 1;
    /**当前年*/
    int currentYear = 2016;


    /**
     * Created on the first ACTION_DOWN and cleared on later ones; ACTION_UP and ACTION_MOVE read
     * it, so a down event must come first.
     */
    private VelocityTracker vt;
    float downX;
    /**
     * X of pointer 0 when the last pan or zoom step was applied, so each move is measured from
     * that step rather than from the first touch.
     */
    float MoveX;
    /**
     * X of the second pointer at the last zoom step, the other end of the pinch-gap baseline.
     */
    float downX1;
    /**
     * True while a second pointer is down; cleared on ACTION_POINTER_UP.
     */
    boolean isZoom;
    /**
     * Stays true from the second pointer's arrival until ACTION_UP or ACTION_CANCEL, so a leftover
     * single finger does not pan.
     */
    boolean isZooming;
    boolean isFromMessage;
    /**
     * Intervals shaded by drawRecordTimeSection and searched by isExistRecord; start_time and
     * end_time are seconds on the same base as dayTime/1000.
     */
    DoyogAPI.CloudStreamTimeItem[] streamItems;
    /**移动开始标记*/
    final int SRCOLL_MESSAGE = 501;
    /**
     * Gates touch handling and record shading; while false, onTouchEvent returns false for every
     * event.
     */
    boolean isMove = false;
    /**滑动定位中*/
    private boolean isMoveing;
    /**
     * Zoom factor per pinch step: lineCount grows or shrinks by 4 percent.
     */
    private double zoomStep = 0.04;


    DeviceRecordRulerChangeListener mRulerChangeListener;
    OnDeviceRecordEventListener mDeviceRecordEventListener;

    /**
     * Handlers built with the no-argument constructor during field initialisation, so they deliver
     * on the looper of the thread that constructs the view.
     */
    PlayTimerHandler mPlayTimerHandler = new PlayTimerHandler();
    private static final int PLAY_TIMER_HANDLER_CODE = 1001;
    InvalidateHandler mInvalidateHandler = new InvalidateHandler();
    SrcollHandler mSrcollHandler = new SrcollHandler();
    private static final int HANDLER_INVALIDATE_WHAT = 2001;
    private static final int HANDLER_TIMECHANGE_WHAT = 2002;
    /**
     * currentTimeChange receives centreCount after each pan step, on setMove and on a time-change
     * message; timeLevelChange reports level switches with multi 2, 24 or 1 as passed by the zoom
     * methods; timeDayChange receives the date as yyyy-MM-dd.
     */
    public interface DeviceRecordRulerChangeListener{
        /**
         * 定位时间改变（当前时间为定位时间）
         */
        void currentTimeChange(int time);

        /**
         * 时间确定改变（触发停止后）
         */
        void currentTimeConfirm();

        /**
         *
         * @param from 当前级别
         * @param to 改变后级别
         */
        void timeLevelChange(int from,int to,int multi);

        /**
         * 时间改变
         * @param time
         */
        void timeDayChange(String time);
    }

    /**
     * srcollStop receives centreCount (in two-second steps, not a timestamp) and whether a record
     * covers it; rightSrcoll and leftSrcoll follow each pan step; touch reports whether the user
     * is actively moving the ruler.
     */
    public interface OnDeviceRecordEventListener{
        void srcollStop(long time,boolean isHaveRecord);

        void rightSrcoll();
        void leftSrcoll();

        void touch(boolean isMoving);
    }
    public HWDeviceRecordRulerView(Context context) {
        this(context, null);
    }

    public HWDeviceRecordRulerView(Context context,
                                   AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HWDeviceRecordRulerView(Context context,
                                   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.HWDeviceRecordRulerView);

        // Each colour and size falls back to the default given here when the layout omits the
        // attribute; dp defaults are converted to pixels with dip2px.
        lineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_lineColor, 0x4dffffff);
        /*
         * dimensionPixelOffset和dimensionPixelSize都是获取xml定义的尺寸, 区别在于前者获取的值直接作为坐标点偏移量,
         * 而后者则会自动补足0.5, 作为对实际尺寸的四舍五入
         */
        lineWight = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_lineWidth, 1);
        textColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_textColor, Color.WHITE);

        textSize = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_textSize,
                HWUIUtils.dip2px(11));

        recordColor=ta.getColor(R.styleable.HWDeviceRecordRulerView_record_color, context.getResources().getColor(R.color.hw_record_color));
        alerterColor=ta.getColor(R.styleable.HWDeviceRecordRulerView_alerter_color, context.getResources().getColor(R.color.hw_record_alert_color));

        minLineHeight=ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_minlineheight, HWUIUtils.dip2px(15));
        mediumLineHeight=ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_middlelineheight, HWUIUtils.dip2px(25));
        maxLineHeight=ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_maxlineheight, HWUIUtils.dip2px(35));

        divideDayLineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_divide_day_color,context.getResources().getColor(R.color.hw_record_day_line_color));

        indicatorLineWidth = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_indicator_line_width, HWUIUtils.dip2px(1));
        indicatorLineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_indicator_line_color, 0xffef8a8a);


        // initView builds the paints from lineWight, textSize, alerterColor, divideDayLineColor
        // and the indicator values, so it must run after they are read; the TypedArray is recycled
        // only after every read.
        initView(context);

        ta.recycle();
    }

    /**
     *
     初始化画笔
     */
    public void initView(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.cloud_play_bgColor));

        mLinePaint = new Paint();
        mLinePaint.setColor(context.getResources().getColor(R.color.cloud_play_scale_lineColor));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(lineWight);
        mLinePaint.setTextSize(textSize);

        mOutLinePaint = new Paint();
        // Same colour as the background set above, so ticks drawn with this paint outside the day
        // blend into the background.
        mOutLinePaint.setColor(context.getResources().getColor(R.color.cloud_play_bgColor));
        mOutLinePaint.setAntiAlias(true);
        mOutLinePaint.setStrokeWidth(lineWight);
        mOutLinePaint.setTextSize(textSize);

        mTextPaint = new Paint();
        mTextPaint.setColor(context.getResources().getColor(R.color.cloud_play_scale_Textcolor));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);

        mRecordPaint = new Paint();
        mRecordPaint.setColor(context.getResources().getColor(R.color.cloud_play_recordfill_color));
        mRecordPaint.setAntiAlias(true);
        mRecordPaint.setStrokeWidth(1);

        mRecordAlerterPaint = new Paint();
        mRecordAlerterPaint.setColor(alerterColor);
        mRecordAlerterPaint.setAntiAlias(true);
        mRecordAlerterPaint.setStrokeWidth(1);

        mDivideDayLinePaint = new Paint();
        mDivideDayLinePaint.setColor(divideDayLineColor);
        mDivideDayLinePaint.setAntiAlias(true);
        mDivideDayLinePaint.setStrokeWidth(1);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(indicatorLineColor);
        mIndicatorPaint.setStrokeWidth(indicatorLineWidth);

        // Fixed height used to place the bottom row of ticks; it does not follow the measured
        // height, which the record bars and indicator use.
        viewHeight = HWUIUtils.dip2px(96);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnRulerChangeListener(DeviceRecordRulerChangeListener listener) {
        mRulerChangeListener = listener;
    }

    public void setOnDeviceRecordEventListener(OnDeviceRecordEventListener listener) {
        mDeviceRecordEventListener = listener;
    }

    public void setContext(long tsContext) {
        this.mTsContext = tsContext;
    }

    public long getTsContext(){
        return mTsContext;
    }

    public void setFromMessage(boolean FromMessage) {
        isFromMessage = FromMessage;
    }

    /**
     * Keeps the array reference as given and redraws; dayTime is in milliseconds.
     */
    public void setCloudStreamTimeItem(DoyogAPI.CloudStreamTimeItem[] item, long dayTime) {
        streamItems = item;
        this.dayTime = dayTime;
        invalidate();
    }

    /**
     * time is in seconds on the item base; its offset from the day start is halved into steps.
     * Example: time = dayTime/1000 + 7200 gives centreCount 3600, which the minute-level labels
     * show as 02:00. There is no clamp, so values outside 0..43200 make onDraw skip the ticks.
     */
    public void moveToTimeRule(int time){
        centreCount = (int) ((time - dayTime/1000)/2);
        invalidate();
    }

    /**
     * Maps each item to pixels: recordScale is steps per slot (1, 6 or 12), startTime is the step
     * at the left screen edge, and a step offset divided by recordScale and multiplied by
     * scapeWight gives x. Example at the minute level with lineCount 1800 on a 1080 px screen
     * (scapeWight 0.6) and centreCount 21600: startTime is 20700, so an item starting 42300 s into
     * the day gives st/2 = 21150 and SX = 450 * 0.6 = 270 px.
     */
    private void drawRecordTimeSection(Canvas canvas) {
        List<Integer> startTimes = new ArrayList<>();
        List<Integer> endTimes = new ArrayList<>();
        int recordScale = 1;
        if (levelScale == LEVEL_SCALE_HOUR) {
            recordScale = LEVEL_MIN_2;
        }
        if (levelScale == LEVEL_SCALE_DAY) {
            recordScale = LEVEL_MIN_3;
        }
        int startTime = centreCount - lineCount * recordScale / 2;

        int endTime = centreCount + lineCount * recordScale / 2;

        if (streamItems != null) {
            for (int i = 0; i < streamItems.length; i++) {
                DoyogAPI.CloudStreamTimeItem item = streamItems[i];
                int st = (int) (item.start_time-dayTime/1000L);
                int ed = (int) (item.end_time-dayTime/1000L);
                float SX = (st / 2 - startTime) * scapeWight / recordScale;
                float EX = (ed / 2 - startTime) * scapeWight / recordScale;
                // Intervals narrower than a pixel still get a 1 px bar, so short clips stay
                // visible.
                if (Math.abs(SX-EX)<1) {
                    canvas.drawRect(SX - mOffsetTimeSpace, 0, 1+SX - mOffsetTimeSpace, getMeasuredHeight(), mRecordPaint);
                }else {
                    canvas.drawRect(SX - mOffsetTimeSpace, 0, EX - mOffsetTimeSpace, getMeasuredHeight(), mRecordPaint);
                }

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot width comes from the screen width, not the view width. Example: 1080 px over 1800
        // slots gives 0.6 px per slot.
        scapeWight = (float)HWScreenUtil.getScreenWidth(CrashApplication.getApplication())/lineCount;
        int index = 0;
        // Records are drawn first so that ticks and the indicator paint over them.
        if(isMove){
            drawRecordTimeSection(canvas);
        }
        // Outside the day, nothing but the record bars is drawn, not even the indicator.
        if(centreCount<0||centreCount>43200){
            return;
        }
        // Converts steps to slots: one slot is 1, 6 or 12 steps at the minute, hour and day
        // levels.
        int centreTick = centreCount;
        if(levelScale==LEVEL_SCALE_HOUR){
            centreTick = centreCount/LEVEL_MIN_2;
        }else if(levelScale==LEVEL_SCALE_DAY){
            centreTick = centreCount/LEVEL_MIN_3;
        }
        float offsetX = 0;
        // Negative when lineCount is below 1800; for example, 450 gives -675.
        int scale = (lineCount-DEFALT_SCALE_COUNT)/2;
        for (int i = index ; i <= lineCount ; i++) {

            // Subtracting 900 maps the slot at the screen centre back to centreTick, so labels
            // show the time under the indicator. The centre slot is i = lineCount/2, and scale
            // removes the slots beyond 1800. The modulo tests below can skip the subtraction
            // because 900 is a multiple of 150 and 30.
            boolean outOfDay = isMinuOut(i+centreTick-scale-900,levelScale);
            Paint tempPaint;
            if(outOfDay){
                tempPaint = mOutLinePaint;
            }else{
                tempPaint = mLinePaint;
            }
            // Every 900th slot gets a long tick and a label, every 150th a medium tick, and every
            // 30th a short one. At the minute level a slot is 2 s, so these fall every 30 min, 5
            // min and 1 min; at the hour level (12 s per slot) every 3 h, 30 min and 6 min; at the
            // day level (24 s per slot) every 6 h, 1 h and 12 min.
            if((i+centreTick-scale)%900 == 0){
                // Each tick is drawn twice: from the top down and from viewHeight up.
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, 0, i * scapeWight - offsetX - mOffsetTimeSpace, maxLineHeight, tempPaint);
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight, i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight - maxLineHeight, tempPaint);
                if(!outOfDay){
                    // Labels sit 2 dp right of the tick, just below the long top tick; out-of-day
                    // labels are skipped.
                    canvas.drawText(getMinuteString(i+centreTick-scale-900,levelScale), i * scapeWight + HWUIUtils.dip2px(2)- mOffsetTimeSpace, maxLineHeight + HWUIUtils.dip2px(2), mTextPaint);
                }
            }else if((i+centreTick-scale)%150 == 0){
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, 0, i * scapeWight - offsetX - mOffsetTimeSpace, mediumLineHeight, tempPaint);
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight, i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight - mediumLineHeight, tempPaint);
            }else if((i+centreTick-scale)%30 == 0){
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, 0, i * scapeWight - offsetX - mOffsetTimeSpace, minLineHeight, tempPaint);
                canvas.drawLine(i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight, i * scapeWight - offsetX - mOffsetTimeSpace, viewHeight - minLineHeight, tempPaint);
            }
        }

        // The indicator is centred on the screen middle by shifting it left by half its stroke
        // width.
        canvas.drawLine(HWScreenUtil.getScreenWidth(CrashApplication.getApplication()) / 2 - indicatorLineWidth/(float)2, 0, HWScreenUtil.getScreenWidth(CrashApplication.getApplication()) / 2 - indicatorLineWidth/(float)2, getMeasuredHeight(), mIndicatorPaint);

    }

    /**
     * Besides enabling input, this reports the current position at once. The try block means a
     * missing or throwing event listener only prints a stack trace.
     */
    public void setMove(boolean isMove){
        this.isMove = isMove;
        invalidate();
        if(mRulerChangeListener!=null) mRulerChangeListener.currentTimeChange(centreCount);
        try {
            mDeviceRecordEventListener.srcollStop(centreCount,isExistRecord());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each item to steps (seconds from the day start, halved) and tests centreCount
     * against the closed range. Example: an item from 3600 s to 3700 s gives 1800..1850, so
     * centreCount 1850 counts as covered. Any exception yields false.
     */
    public boolean isExistRecord(){
        try {
            if(streamItems!=null){
                for (int i = 0; i < streamItems.length; i++) {
                    DoyogAPI.CloudStreamTimeItem item = streamItems[i];
                    int st = (int) (item.start_time-dayTime/1000L)/2;
                    int ed = (int) (item.end_time-dayTime/1000L)/2;
                    if(centreCount>=st&&centreCount<=ed){
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    public void clearData(){
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the events reach other views.
        if(!isMove) return false;
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                MoveX = event.getX();
                downX = event.getX();
                if (vt == null) {
                    vt = VelocityTracker.obtain();
                } else {
                    vt.clear();
                }
                vt.addMovement(event);
                // A new touch cancels a running fling.
                mSrcollHandler.removeMessages(SRCOLL_MESSAGE);
                if(mDeviceRecordEventListener!=null) mDeviceRecordEventListener.touch(isMoveing);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MoveX = 0;
                isZooming = false;
                // Uses the velocity last computed during ACTION_MOVE, in pixels per second. Above
                // 1000 it hands off to SrcollHandler as a fling, with arg1 the signed velocity;
                // otherwise the stop is reported right away.
                if (Math.abs(vt.getXVelocity()) > 1000) {
                    Message message = mSrcollHandler.obtainMessage();
                    message.arg1 = (int) vt.getXVelocity();
                    message.arg2 = (int) Math.abs(vt.getXVelocity() / 1000);
                    // A copy, since the event is recycled once it has been dispatched.
                    message.obj = MotionEvent.obtain(event);
                    message.what = SRCOLL_MESSAGE;
                    mSrcollHandler.sendMessage(message);
                } else {
                    if(mDeviceRecordEventListener!=null){
                        boolean isExist = isExistRecord();
                        // When no record lies under the indicator, touch(true) is sent before
                        // srcollStop; touch(false) follows below in every case.
                        if (!isExist) if (mDeviceRecordEventListener != null) mDeviceRecordEventListener.touch(true);
                        mDeviceRecordEventListener.srcollStop(centreCount, isExist);
                    }
                    isMoveing = false;
                }
                if(mDeviceRecordEventListener!=null) mDeviceRecordEventListener.touch(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                // MoveX and downX1 hold the two pointers' x at the last zoom step, so each test
                // compares the old gap with the new one. When pointer 0 is right of pointer 1, a
                // gap shrink of more than 5/4 slot zooms out and a growth of more than 5/2 slot
                // zooms in; otherwise both thresholds are 5 slots.
                if (isZoom && isZooming) {
                    if (event.getX(0) > event.getX(1)) {
                        if ((event.getX(1) + MoveX - event.getX(0)) - downX1 > 5*scapeWight/4) {
                            rulerScaleWane(event);
                        } else if ((event.getX(0) + downX1 - MoveX - event.getX(1)) > 5*scapeWight/2) {
                            rulerScaleLargen(event);
                        }
                    } else if ((downX1 + event.getX(0) - event.getX(1) - MoveX) > 5*scapeWight) {
                        rulerScaleWane(event);
                    } else if ((event.getX(1) + MoveX - event.getX(0) - downX1) > 5*scapeWight) {
                        rulerScaleLargen(event);
                    }
                    return true;
                }
                // After the second finger lifts, isZooming stays set until the gesture ends, so
                // the remaining finger cannot pan.
                if (isZooming) {
                    return true;
                }
                vt.addMovement(event);
                vt.computeCurrentVelocity(1000);
                isMoveing = true;
                // Pixels the finger must travel per pan step; lineCount/450 is integer division.
                // Example: 1800 slots at 0.6 px gives 0.6/4 = 0.15 px. lineCount never drops below
                // 450, so the divisor is at least 1.
                float scrollSpace = (scapeWight)/(lineCount/MIN_SCALE_COUNT);
                // Faster drags move further per step: 1600 px/s gives 3, and anything under 1000
                // px/s gives 1.
                int moveScale = Math.abs((int)(vt.getXVelocity()/500));
                if(moveScale<1){
                    moveScale = 1;
                }
                if(mDeviceRecordEventListener!=null) if (Math.abs(MoveX-event.getX())>scrollSpace/3) mDeviceRecordEventListener.touch(true);
                // Dragging left brings later times under the centre; the playback sub-slot shift
                // is cleared first so the ruler snaps to whole slots.
                if (MoveX - event.getX() > scrollSpace) {

                    mOffsetTime = 0;
                    mOffsetTimeSpace = 0;
                    srcollRight(event, moveScale);
                    return true;
                }

                if (event.getX() - MoveX > scrollSpace) {
                    mOffsetTime = 0;
                    mOffsetTimeSpace = 0;
                    srcollLeft(event, moveScale);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isZoom = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra pointer starts a pinch; its x becomes the gap baseline.
                if (!isZoom) {
                    downX1 = event.getX(1);
                    isZoom = true;
                    isZooming = true;
                }
                break;
        }

        return true;
    }

    /**
     * Adds lineCount/450 * 3 slots' worth of steps, scaled by steps per slot and by moveScale.
     * Example: minute level, lineCount 1800, moveScale 2 gives 4 * 3 * 2 = 24 steps, or 48 s.
     */
    private void srcollRight(MotionEvent event, int moveScale) {
        switch (levelScale) {
            case LEVEL_SCALE_MINUTE:
                centreCount += lineCount/MIN_SCALE_COUNT*3*moveScale;
                break;
            case LEVEL_SCALE_HOUR:
                centreCount += lineCount/MIN_SCALE_COUNT*3*LEVEL_MIN_2*moveScale;
                break;
            case LEVEL_SCALE_DAY:
                centreCount += lineCount/MIN_SCALE_COUNT*3*LEVEL_MIN_3*moveScale;
                break;
        }

        // Keeps centreCount inside the day, matching the guard in onDraw.
        if (centreCount >= 43200) {
            centreCount = 43200;
        } else if (centreCount <= 0) {
            centreCount = 0;
        }

        if(mRulerChangeListener!=null) mRulerChangeListener.currentTimeChange(centreCount);
        // Resetting MoveX makes the next step measure from this point.
        MoveX = event.getX();
        invalidate();
        if(mDeviceRecordEventListener!=null) mDeviceRecordEventListener.rightSrcoll();
    }

    /**
     * Mirror of srcollRight that subtracts the same amount and applies the same clamp.
     */
    private void srcollLeft(MotionEvent event, int moveScale) {

        switch (levelScale) {
            case LEVEL_SCALE_MINUTE:
                centreCount -= lineCount/MIN_SCALE_COUNT*3*moveScale;
                break;
            case LEVEL_SCALE_HOUR:
                centreCount -= lineCount/MIN_SCALE_COUNT*3*LEVEL_MIN_2*moveScale;
                break;
            case LEVEL_SCALE_DAY:
                centreCount -= lineCount/MIN_SCALE_COUNT*3*LEVEL_MIN_3*moveScale;
                break;
        }

        int tempYear = currentYear;
        int tempDay = currentDay;
        if (centreCount >= 43200) {
            centreCount = 43200;
        } else if (centreCount <= 0) {
            centreCount = 0;
        }
        setCurrentDate(tempYear,tempDay);
        if(mRulerChangeListener!=null) mRulerChangeListener.currentTimeChange(centreCount);
        MoveX = event.getX();
        invalidate();
        if(mDeviceRecordEventListener!=null) mDeviceRecordEventListener.leftSrcoll();
    }

    /**
     * First widens lineCount by zoomStep up to 5400, then switches to the next coarser level and
     * restarts at 1800 slots. Example: 1800 becomes 1872. At 5400 slots the minute level spans
     * 10800 s; after the switch, the hour level's 1800 slots span 21600 s. At the day level the
     * count stays at 5400.
     */
    private void rulerScaleWane(MotionEvent event) {
        if (lineCount < MAX_SCALE_COUNT) {
            lineCount = (lineCount*(zoomStep+1)>MAX_SCALE_COUNT)?MAX_SCALE_COUNT:(int)(lineCount*(zoomStep+1));
            invalidate();
        } else {
            switch (levelScale) {
                case LEVEL_SCALE_MINUTE:
                    levelScale = LEVEL_SCALE_HOUR;
                    lineCount = DEFALT_SCALE_COUNT;
                    if (mRulerChangeListener != null) mRulerChangeListener.timeLevelChange(LEVEL_SCALE_MINUTE,LEVEL_SCALE_HOUR,2);
                    break;
                case LEVEL_SCALE_HOUR:
                    levelScale = LEVEL_SCALE_DAY;
                    lineCount = DEFALT_SCALE_COUNT;
                    if (mRulerChangeListener != null) mRulerChangeListener.timeLevelChange(LEVEL_SCALE_HOUR,LEVEL_SCALE_DAY,LEVEL_MIN_3*2);
                    break;
                default:

                    break;
            }
            invalidate();
        }
        // The current pointer positions become the baseline for the next pinch comparison.
        MoveX = event.getX(0);
        downX1 = event.getX(1);

    }

    /**
     * The minute level shrinks by zoomStep down to 450 slots. The hour and day levels shrink down
     * to 1800 and, once there, drop one level and restart at 5400 slots. Example: 1800 becomes
     * 1728 at the minute level.
     */
    private void rulerScaleLargen(MotionEvent event) {
        switch (levelScale) {
            case LEVEL_SCALE_MINUTE:
                if (lineCount > MIN_SCALE_COUNT) {
                    lineCount = (lineCount*(1-zoomStep)<MIN_SCALE_COUNT)?MIN_SCALE_COUNT:(int)(lineCount*(1-zoomStep));
                }
                break;
            case LEVEL_SCALE_HOUR:
                if (!(lineCount > DEFALT_SCALE_COUNT)) {
                    levelScale = LEVEL_SCALE_MINUTE;
					lineCount = MAX_SCALE_COUNT;
                    if (mRulerChangeListener != null) mRulerChangeListener.timeLevelChange(LEVEL_SCALE_HOUR,LEVEL_SCALE_MINUTE,1);
                } else {
                    lineCount = (lineCount*(1-zoomStep)<DEFALT_SCALE_COUNT)?DEFALT_SCALE_COUNT:(int)(lineCount*(1-zoomStep));
                }
                break;
            case LEVEL_SCALE_DAY:
                if (!(lineCount > DEFALT_SCALE_COUNT)) {
                    levelScale = LEVEL_SCALE_HOUR;
                    lineCount = MAX_SCALE_COUNT;
                    if (mRulerChangeListener != null) mRulerChangeListener.timeLevelChange(LEVEL_SCALE_DAY,LEVEL_SCALE_HOUR,2);
                } else {
                    lineCount = (lineCount*(1-zoomStep)<DEFALT_SCALE_COUNT)?DEFALT_SCALE_COUNT:( int)(lineCount*(1-zoomStep));
                }
                break;
        }
        invalidate();
        MoveX = event.getX(0);
        downX1 = event.getX(1);
    }

    /**
     * Synchronized, so year and day are updated together across threads. Only a real change of
     * year or day-of-year fires timeDayChange.
     */
    public synchronized void setCurrentDate(int nCurrentYear, int nCurrentDay) {
        if (nCurrentYear != currentYear || nCurrentDay != currentDay) {
            if (currentDay != nCurrentDay) {
                currentDay = nCurrentDay;
            }

            if (currentYear != nCurrentYear) {
                currentYear = nCurrentYear;
            }
            currentTimeChangeDay();
        }
    }

    /**
     * Does not redraw or notify; the caller must invalidate.
     */
    public void setCentreCount(int centreCount) {
        this.centreCount = centreCount;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public int getCentreCount() {
        return centreCount;
    }


    /**
     * Turns a slot index into HH:MM, with 1800, 300 and 150 slots per hour at the three levels;
     * out-of-range input becomes 0. Example at the minute level: 27900 gives 27900/1800 = 15 with
     * a remainder of 900, so 15:30. At the hour level, 2700 gives 09:00. An unknown level yields
     * :00.
     */
    public String getMinuteString(int presentDate, int levelScale) {
        StringBuilder sb = new StringBuilder();
        if (levelScale == LEVEL_SCALE_MINUTE) {
            if (presentDate > 43200) {
                presentDate = 0;
            } else if (presentDate < 0) {
                presentDate = 0;
            }
            sb.append(presentDate / 1800 < 10 ? ("0" + presentDate / 1800) : presentDate / 1800);
        } else if (levelScale == LEVEL_SCALE_HOUR) {
            if (presentDate > 7200) {
                presentDate = 0;
            } else if (presentDate < 0) {
                presentDate = 0;
            }
            sb.append(presentDate / 300 < 10 ? ("0" + presentDate / 300) : presentDate / 300);
        } else if (levelScale == LEVEL_SCALE_DAY) {
            if (presentDate > 3600) {
                presentDate = 0;
            } else if (presentDate < 0) {
                presentDate = 0;
            }
            sb.append(presentDate / 150 < 10 ? ("0" + presentDate / 150) : presentDate / 150);
        }
        sb.append(":");
        if (levelScale == LEVEL_SCALE_MINUTE) {
            sb.append(presentDate%1800 == 0 ? "00" : "30");
        } else {
            sb.append("00");
        }
        return sb.toString();
    }


    /**
     * The upper bounds are the day length in slots: 43200 steps divided by 1, 6 and 12. For an
     * unknown level, nothing is ever out.
     */
    public boolean isMinuOut(int presentDate, int levelScale) {
        if (levelScale == LEVEL_SCALE_MINUTE) {
            return presentDate > 43200 || presentDate < 0;
        } else if (levelScale == LEVEL_SCALE_HOUR) {
            return presentDate > 7200 || presentDate < 0;
        } else if (levelScale == LEVEL_SCALE_DAY) {
            return presentDate > 3600 || presentDate < 0;
        }
        return false;
    }

    /**
     * 改变显示的时间
     */
    @SuppressLint("SimpleDateFormat")
    private void currentTimeChangeDay() {
        // The calendar starts from the current time and only year and day-of-year are set; the
        // date is formatted in the default time zone.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, currentYear);
        c.set(Calendar.DAY_OF_YEAR, currentDay);
        String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        if(mRulerChangeListener!=null) mRulerChangeListener.timeDayChange(formatDate);
    }

    /**
     * Ignored while the user drags, so playback does not fight the finger. The date update runs on
     * the caller's thread; the centre position and sub-slot shift are applied in PlayTimerHandler,
     * which receives the time boxed as a Long.
     */
    public void updateTimeToRuler(long time){
        if(!isMoveing){
            Calendar c = Calendar.getInstance();
            c.setTime(HWDateUtil.getUtcTimeInMillis(time));
            setCurrentDate(c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_YEAR));
            mOffsetTime = c.get(Calendar.SECOND);
            mPlayTimerHandler.sendMessage(mPlayTimerHandler.obtainMessage(PLAY_TIMER_HANDLER_CODE,time));
        }

    }


    /**
     * 播放计时
     */
    class PlayTimerHandler extends Handler {
        /**
         * The shift in pixels is scapeWight * seconds / 60, with divisor 360 or 720 at the hour
         * and day levels. Example: 30 s at 0.6 px per slot gives 0.3 px. It resets to 0 once it
         * reaches a full slot.
         */
        @Override
        public void handleMessage(Message msg) {
            float minute = 60;
            switch (levelScale){
                case LEVEL_SCALE_HOUR:
                    minute *=LEVEL_MIN_2;
                    break;
                case LEVEL_SCALE_DAY:
                    minute *=LEVEL_MIN_3;
                    break;
            }
            mOffsetTimeSpace = scapeWight/minute*mOffsetTime;
            if(mOffsetTimeSpace>=scapeWight||mOffsetTime>=60){
                mOffsetTime = 0;
                mOffsetTimeSpace = 0;
            }
            try {
                // If obj is not a Long, the exception is caught and only the redraw happens.
                long stamp = (Long) msg.obj;
                centreCount = HWDateUtil.getMinutesByStamp(stamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }


    /**
     * Runs a fling as a chain of messages: each pans by |velocity|/1000, then reposts with the
     * velocity moved 50 toward zero, with no delay. Example: -1500 px/s runs messages from -1500
     * to -100, 29 in all; only the 11 with magnitude 1000 or more move the ruler, since moveScale
     * truncates to 0 below that. When the chain ends, it reports srcollStop and touch(false).
     */
    class SrcollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int srcollVt = msg.arg1;
            int scale = msg.arg2;
            MotionEvent event = (MotionEvent) msg.obj;
            int moveScale = Math.abs(srcollVt / 1000);
            if(mDeviceRecordEventListener!=null) mDeviceRecordEventListener.touch(true);
            // A negative velocity is a leftward fling, which moves to later times, like a leftward
            // drag.
            if (srcollVt < 0) {
                srcollRight(event, moveScale);
                Message message = mSrcollHandler.obtainMessage();
                message.obj = event;
                message.arg1 = srcollVt + 50;
                message.arg2 = scale;
                message.what = SRCOLL_MESSAGE;
                // The chain continues while the velocity is below -100; the last message still
                // runs its pan before stopping.
                if (srcollVt + 50 < -50) {
                    mSrcollHandler.sendMessage(message);
                } else {
                    if(mDeviceRecordEventListener!=null){
                        mDeviceRecordEventListener.srcollStop(centreCount,isExistRecord());
                        mDeviceRecordEventListener.touch(false);
                    }
                    isMoveing = false;
                }
            } else if (srcollVt > 0) {
                srcollLeft(event, moveScale);
                Message message = mSrcollHandler.obtainMessage();
                message.obj = event;
                message.arg1 = srcollVt - 50;
                message.arg2 = scale;
                message.what = SRCOLL_MESSAGE;
                if (srcollVt - 50 > 50) {
                    mSrcollHandler.sendMessage(message);
                } else {
                    if(mDeviceRecordEventListener!=null){
                        mDeviceRecordEventListener.srcollStop(centreCount,isExistRecord());
                        mDeviceRecordEventListener.touch(false);
                    }
                    isMoveing = false;
                }
            }
        }
    }

    /**
     * 快速刷新界面
     */
    class InvalidateHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Performs a listener update or a redraw by message code, on the handler's looper.
            switch (msg.what) {
                case HANDLER_TIMECHANGE_WHAT:
                    if (mRulerChangeListener != null) {
                        mRulerChangeListener.currentTimeChange(centreCount);
                    }
                    break;
                case HANDLER_INVALIDATE_WHAT:
                    invalidate();
                    break;
            }
        }
    }

}
