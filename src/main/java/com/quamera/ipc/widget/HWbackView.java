/*
 * Draws a horizontal timeline ruler for recorded video and lets the user scroll and zoom it. The
 * ruler is centred on one minute, centreCount (0–1439 of currentDay in currentYear), and shades
 * minutes that hold normal or alarm recordings, with a fixed indicator line at the screen middle.
 * setRecordInfo stores per-day 1440-byte minute masks in two year-keyed maps, which onDraw reads.
 * Drags and flings (the fling runs as a chain of SrcollHandler messages) move centreCount through
 * srcollRight/srcollLeft, which roll over days and years and notify both listener interfaces;
 * two-finger pinches change lineCount and the minute/hour/day level. updateTimeToRuler feeds
 * playback time through PlayTimerHandler, but is ignored while the user is dragging or flinging.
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

import com.quamera.ipc.exception.CrashApplication;
import com.quamera.ipc.widget.util.HWDateUtil;
import com.quamera.ipc.widget.util.HWLogUtils;
import com.quamera.ipc.widget.util.HWRecordInfo;
import com.quamera.ipc.widget.util.HWScreenUtil;
import com.quamera.ipc.widget.util.HWStringUtils;
import com.quamera.ipc.widget.util.HWUIUtils;
import com.quamera.ttcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 画标尺
 * 
 */
public class HWbackView extends View {
	// 时间线
	float downX, downX1;
	/**
	 * Set on ACTION_DOWN, after each scroll step and after each zoom step, and reset to 0 on up or
	 * cancel; drag and pinch distances are measured against it.
	 */
	float MoveX;// 第一根手指上一次的位置
	/**
	 * Pixel width of one tick, recomputed in every onDraw as screen width / lineCount, e.g. 1080
	 * px / 60 = 18 px; holds 10 until the first draw.
	 */
	float scapeWight = 10;
	/**
	 * At hour and day levels this still counts minutes; each tick then covers 2 or 24 of them.
	 */
	int centreCount = 0;// 当前的刻度值 0-1439
	 /**
	  * Seconds within the current minute during playback, set by updateTimeToRuler and reset to 0
	  * by every drag step.
	  */
	 int mOffsetTime = 0;
	 /**
	  * Pixel shift subtracted from every tick and record rectangle, so playback moves the ruler
	  * between whole minutes.
	  */
	 float mOffsetTimeSpace = 0.0f;
	int lineCount = 60;// 当前显示的刻度条数量
	/**
	 * Lets setRecordInfo move to the last recorded minute and confirm the time only once, on the
	 * first data for currentDay.
	 */
	private boolean isFirst = true;
	/**
	 * Day of year as passed to Calendar.DAY_OF_YEAR; it is also used as the index into the
	 * per-year lists.
	 */
	int currentDay = 1;
	int currentYear = 2016;
	// 滑动
	final int SRCOLL_MESSAGE = 501;
	/**
	 * Obtained on the first ACTION_DOWN and reused through clear() on later ones.
	 */
	private VelocityTracker vt;
	/**
	 * lineCount stays between these two bounds; reaching either bound switches the level instead
	 * of changing the count.
	 */
	private final int MIN_SCALE_COUNT = 60; // 最少的刻度条数量
	private final int MAX_SCALE_COUNT = 180;// 最多的刻度条数量
	// 等级
	private final int LEVEL_SCALE_MINUTE = 1;
	private final int LEVEL_SCALE_HOUR = 2;
	private final int LEVEL_SCALE_DAY = 3;

	OnDeviceRecordEventListener mDeviceRecordEventListener;
	private boolean isMoveing;
	/**
	 * Year → list of per-day 1440-byte masks, where a 1 means that minute has a normal recording.
	 */
	HashMap<Integer, ArrayList<byte[]>> yearDataRecordTimes;
	// 报警的录像
	HashMap<Integer, ArrayList<byte[]>> yearDataRecordAlererTimes;

	private int levelScale = LEVEL_SCALE_MINUTE;// 默认是分钟等级,

	Paint mLinePaint;
	Paint mTextPaint;
	Paint mRecordPaint;
	Paint mRecordAlerterPaint;
	Paint mDivideDayLinePaint;
	Paint mIndicatorPaint;

	/**
	 * Gates touch handling and record drawing; set through setMove.
	 */
	boolean isMove = false;
	/**
	 * isZoom lasts from the second pointer down until a pointer up; isZooming lasts until
	 * ACTION_UP/CANCEL and blocks single-finger scrolling while true.
	 */
	boolean isZoom;
	boolean isZooming;
	private double zoomStep = 0.04;// 每次缩放的比例

	// attrs
	int lineColor;
	int lineWight;
	int textColor;
	int textSize;
	int recordColor;
	int alerterColor;
	int minLineHeight;
	int mediumLineHeight;
	int maxLineHeight;
	int divideDayLineColor;
	int indicatorLineWidth;
	int indicatorLineColor;

	DeviceRecordRulerChangeListener mRulerChangeListener;
	/**
	 * Stored and returned only; the view never reads it.
	 */
	private long mTsContext;

	public HWbackView(Context context) {
		this(context, null);
	}

	public HWbackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes are read before initView because initView builds the paints from these fields;
	 * the TypedArray is recycled only afterwards.
	 */
	public HWbackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HWDeviceRecordRulerView);
		lineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_lineColor,
				0x4dffffff);
		lineWight = ta
				.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_lineWidth, 1);
		textColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_textColor,
				Color.WHITE); 
		textSize = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_textSize,
				HWUIUtils.dip2px(11));
		recordColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_record_color,
				context.getResources().getColor(R.color.hw_record_color));
		alerterColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_alerter_color, context
				.getResources().getColor(R.color.hw_record_alert_color));

		minLineHeight = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_minlineheight,
				HWUIUtils.dip2px(15));
		mediumLineHeight = ta.getDimensionPixelSize(
				R.styleable.HWDeviceRecordRulerView_middlelineheight, HWUIUtils.dip2px(25));
		maxLineHeight = ta.getDimensionPixelSize(R.styleable.HWDeviceRecordRulerView_maxlineheight,
				HWUIUtils.dip2px(35));

		divideDayLineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_divide_day_color,
				context.getResources().getColor(R.color.hw_record_day_line_color));

		indicatorLineWidth = ta.getDimensionPixelSize(
				R.styleable.HWDeviceRecordRulerView_indicator_line_width, HWUIUtils.dip2px(1));
		indicatorLineColor = ta.getColor(R.styleable.HWDeviceRecordRulerView_indicator_line_color,
				0xffef8a8a);
		initView(context);

		ta.recycle();
	}

	/**
	 * Receives the playback stamp as msg.obj, moves centreCount to it and converts the stored
	 * seconds into a pixel shift.
	 */
	class PlayTimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// 处理播放的计时时间
			int secondsPerTick = 60;
			switch (levelScale) {
			case LEVEL_SCALE_MINUTE:
				secondsPerTick = 1 * 60;
				break;
			case LEVEL_SCALE_HOUR:
				secondsPerTick = 2 * 60;
				break;
			case LEVEL_SCALE_DAY:
				secondsPerTick = 24 * 60;
				break;
			}
			// mOffsetTime holds seconds, and secondsPerTick is the seconds one tick spans (60,
			// 120 or 1440), so this gives the sub-tick pixel shift. For example, at minute level
			// with scapeWight 10, 30 s gives 5 px; at hour level it gives 2.5 px.
			mOffsetTimeSpace = (scapeWight / secondsPerTick) * mOffsetTime;
			// Keeps the shift below one tick width by resetting both values to 0 once a whole tick
			// or a whole minute is reached.
			if (mOffsetTimeSpace >= scapeWight || mOffsetTime >= 60) {
				mOffsetTime = 0;
				mOffsetTimeSpace = 0;
			}

			// msg.obj must be a Long; on failure the trace is printed, the old centreCount is kept
			// and the view still redraws.
			try {
				long stamp = (long) msg.obj;
				centreCount = HWDateUtil.getMinutesByStamp(stamp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			invalidate();

		}
	}

	/**
	 * HANDLER_INVALIDATE_WHAT redraws; HANDLER_TIMECHANGE_WHAT forwards centreCount to the ruler
	 * listener.
	 */
	class InvalidateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_INVALIDATE_WHAT:
				invalidate();
				break;
			case HANDLER_TIMECHANGE_WHAT:
				if (mRulerChangeListener != null) {
					mRulerChangeListener.currentTimeChange(centreCount);
				}
				break;
			}

		}

	}

	/**
	 * A fling: arg1 is the velocity in px/s. Each message steps the ruler by |v|/1000 ticks, then
	 * re-posts itself with the velocity 50 closer to zero.
	 */
	class SrcollHandler extends Handler {
		// 滑动的handler
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int srcollVt = msg.arg1;
			int srcollLevel = msg.arg2;
			MotionEvent event = (MotionEvent) msg.obj;
			// Integer division, e.g. 2950 → 2 ticks and below 1000 → 0, so a slow tail still
			// notifies but moves only where the hour or day snap applies.
			int srcollCount = Math.abs(srcollVt / 1000);

			if (mDeviceRecordEventListener != null) {
				mDeviceRecordEventListener.touch(true);
			}
			// A negative velocity means the finger moved left, which advances the time.
			if (srcollVt < 0) {
				// 每次减速后继续发送下一次滑动
				srcollRight(event, srcollCount);
				Message message = mSrcollHandler.obtainMessage();
				message.obj = event;
				message.arg1 = srcollVt + 50;
				message.arg2 = srcollLevel;
				message.what = SRCOLL_MESSAGE;
				// Starting from -3000, the chain runs -3000, -2950, … -100, and the -100 message
				// ends it, because -50 is not < -50.
				if (srcollVt + 50 < -50) {
					mSrcollHandler.sendMessage(message);
				} else {
					// If the current year is missing from either map, the stop event is not sent; the
					// touch still ends.
					if (mDeviceRecordEventListener != null) {
						// 录像数据不完整时不发送滑动停止事件
						if (yearDataRecordTimes.get(currentYear) == null
								|| yearDataRecordAlererTimes.get(currentYear) == null) {
							mDeviceRecordEventListener.touch(false);
							isMoveing = false;
							return;
						}

						// Reports the stop minute and whether it has a normal or an alarm
						// recording in either map.
						mDeviceRecordEventListener.srcollStop(
								centreCount,
								yearDataRecordTimes.get(currentYear).get(currentDay)[centreCount] == 1
										|| yearDataRecordAlererTimes.get(currentYear).get(
												currentDay)[centreCount] == 1);
						mDeviceRecordEventListener.touch(false);
					}
					isMoveing = false;
				}
			} else if (srcollVt > 0) {
				srcollLeft(event, srcollCount);
				Message message = mSrcollHandler.obtainMessage();
				message.obj = event;
				message.arg1 = srcollVt - 50;
				message.arg2 = srcollLevel;
				message.what = SRCOLL_MESSAGE;
				if (srcollVt - 50 > 50) {
					mSrcollHandler.sendMessage(message);
				} else {
					if (mDeviceRecordEventListener != null) {
						// 录像数据不完整时不发送滑动停止事件
						if (yearDataRecordTimes.get(currentYear) == null
								|| yearDataRecordAlererTimes.get(currentYear) == null) {
							mDeviceRecordEventListener.touch(false);
							isMoveing = false;
							return;
						}
						mDeviceRecordEventListener.srcollStop(
								centreCount,
								yearDataRecordTimes.get(currentYear).get(currentDay)[centreCount] == 1
										|| yearDataRecordAlererTimes.get(currentYear).get(
												currentDay)[centreCount] == 1);
						mDeviceRecordEventListener.touch(false);
					}
					isMoveing = false;
				}
			}
		}
	};
	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * constructs the view.
	 */
	SrcollHandler mSrcollHandler = new SrcollHandler();
	InvalidateHandler mInvalidateHandler = new InvalidateHandler();
	PlayTimerHandler mPlayTimerHandler = new PlayTimerHandler();
	private static final int HANDLER_INVALIDATE_WHAT = 2001;
	private static final int HANDLER_TIMECHANGE_WHAT = 2002;
	private static final int PLAY_TIMER_HANDLER_CODE = 1001;

	/**
	 * Builds the paints from the attribute fields and creates empty record maps, so calling it
	 * again discards any stored record data.
	 */
	public void initView(Context context) {
		setBackgroundColor(0xff333333);

		mLinePaint = new Paint();
		mLinePaint.setColor(lineColor);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(lineWight);
		mLinePaint.setTextSize(textSize);

		mTextPaint = new Paint();
		mTextPaint.setColor(textColor);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(textSize);

		mRecordPaint = new Paint();
		mRecordPaint.setColor(recordColor);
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

		yearDataRecordTimes = new HashMap<>();
		yearDataRecordAlererTimes = new HashMap<>();

	}

	public void setOnRulerChangeListener(
			DeviceRecordRulerChangeListener rulerChangeListener) {
		this.mRulerChangeListener = rulerChangeListener;
	}
	public void setOnDeviceRecordEventListener(OnDeviceRecordEventListener deviceRecordEventListener) {
		this.mDeviceRecordEventListener = deviceRecordEventListener;
	}
	public void setContext(long tsContext) {
		this.mTsContext = tsContext;
	}
	public long getTsContext() {
		return mTsContext;
	}

	/**
	 * When true, the first data for currentDay leaves centreCount where it is instead of jumping
	 * to the last recorded minute.
	 */
	boolean isFromMessage;

	public void setFromMessage(boolean isFromMessage) {
		this.isFromMessage = isFromMessage;
	}

	/**
	 * 接口获取时间线
	 * 
	 * @param recordInfo
	 */
	public synchronized void setRecordInfo(HWRecordInfo recordInfo) {

		// date来了以后，先整理
		String year = new String(recordInfo.date);
		// Only the first 10 characters ("yyyy-MM-dd") are used; shorter or empty dates are ignored
		// entirely.
		year = year.trim();
		if (!HWStringUtils.isEmpty(year) && year.length() >= 10) {
			// 取date的xxxx-xx-xx
			year = year.substring(0, 10);
			String date = year + " 00:00:00";
			String formatYear = year.substring(0, 4);
			// A non-numeric year throws NumberFormatException out of this method.
			int yearInt = Integer.parseInt(formatYear);
			int thisDay = HWDateUtil.getDayFoYear(HWDateUtil
					.getStandardTimeMillis(date));

			HWLogUtils.d("currentDate:" + year + "   " + thisDay + "   "
					+ currentDay + "   "
					+ HWDateUtil.getHourStringDate(centreCount * 60 * 1000));
			// 第一种情况是年份查不到，第二种情况是年份不为空，但是天数查询不到，第三中情况是天数不为空 那就执行赋值操作
			ArrayList<byte[]> thisYearRecordTime = yearDataRecordTimes
					.get(yearInt);
			// A year's lists are created once, with one 1440-byte array per dateMark entry; later
			// calls for the same year reuse them and overwrite only that day.
			if ((thisYearRecordTime == null) || (thisYearRecordTime).size() <= 0) {
				thisYearRecordTime = new ArrayList<byte[]>();
				yearDataRecordTimes
						.put(Integer.parseInt(year.substring(0, 4)),
								thisYearRecordTime);

				for (int i = 0; i < recordInfo.dateMark.length; i++) {
					thisYearRecordTime.add(new byte[1440]);
				}
			}
			// Throws if thisDay is outside the list or minuteMark is longer than 1440.
			System.arraycopy(recordInfo.minuteMark, 0,
					thisYearRecordTime.get(thisDay), 0,
					recordInfo.minuteMark.length);

			ArrayList<byte[]> thisYearRecordAlererTime = yearDataRecordAlererTimes
					.get(yearInt);
			if ((thisYearRecordAlererTime == null)
					|| (thisYearRecordAlererTime).size() <= 0) {
				thisYearRecordAlererTime = new ArrayList<byte[]>();
				yearDataRecordAlererTimes
						.put(Integer.parseInt(year.substring(0, 4)),
								thisYearRecordAlererTime);

				for (int i = 0; i < recordInfo.dateMark.length; i++) {
					thisYearRecordAlererTime.add(new byte[1440]);
				}
			

			}

			System.arraycopy(recordInfo.minuteMarkAlm, 0,
					thisYearRecordAlererTime.get(thisDay), 0,
					recordInfo.minuteMarkAlm.length);
			// Runs once, on the first data matching currentDay.
			if (isFirst && (thisDay == currentDay)) {
				isFirst = false;

				if (!isFromMessage) {
					// 设置时间到最后有录像的分钟
					int nRecord = 0;
					int nRecordAlarm = 0;
					// Scans backwards for the last minute marked 1 (0 if none). E.g. the last
					// normal minute at 600 and the last alarm minute at 615 give a centre of 615.
					for (int i = recordInfo.minuteMark.length - 1; i >= 0; i--) {
						if (recordInfo.minuteMark[i] == 1) {
							nRecord = i;
							break;
						}
					}

					for (int i = recordInfo.minuteMarkAlm.length - 1; i >= 0; i--) {
						if (recordInfo.minuteMarkAlm[i] == 1) {
							nRecordAlarm = i;
							break;
						}
					}
					centreCount = Math.max(nRecordAlarm, nRecord);
				}
				// 当前时间确认
				if (mRulerChangeListener != null) {

					mRulerChangeListener.currentTimeConfirm();

				}

			}
			// The redraw goes through InvalidateHandler 300 ms later rather than calling
			// invalidate directly.
			mInvalidateHandler.sendEmptyMessageDelayed(HANDLER_INVALIDATE_WHAT,
					300);
		}
	}

	/**
	 * Collects the start and end minute of each run of 1s, relative to the start of currentDay,
	 * across neighbouring days, then converts them to pixel rectangles. Each run yields one start
	 * and one end in order, so startX[i] pairs with endX[i].
	 */
	private void drawRecordTimeSection(Canvas canvas) {
		// 先确定时间节点
		// 分钟有记录的 一定有出现两次,所以分成两组保存
		ArrayList<Integer> startX = new ArrayList<>();
		ArrayList<Integer> endX = new ArrayList<>();
		int recordScale = 1;
		if (levelScale == LEVEL_SCALE_HOUR) {
			recordScale = 2;
		}

		if (levelScale == LEVEL_SCALE_DAY) {
			recordScale = 24;
		}
		// The visible window in minutes, e.g. centre 720 with 60 ticks at hour level gives
		// 660..780.
		int startTime = centreCount - lineCount * recordScale / 2;
		int endTime = centreCount + lineCount * recordScale / 2;
		// before 和 later代表开始和结束的天数
		int before = 1;
		int later = 1;
		// The previous and next days are always scanned; at day level with 180 ticks the
		// half-width is 2160 minutes, so centre 0 gives startTime -2160 and two days back.
		if (startTime <= -1440) {
			// 整个当前屏幕的最小值已经小于-1440，也就是从当前这天算是第几天
			before = 2;
		}
		if (endTime >= 1440 + 1440) {
			// 整个当前屏幕的最大值已经超过2880，也就是从当前这天算能到第几天
			later = 2;
		}

		for (int j = currentDay - before; j <= currentDay + later; j++) {

			// 当前这年有多少天
			int year = currentYear;
			// 当前第j天
			int currentDate = j;
			int allday = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 366
					: 365;
			// Day indexes outside the year wrap, e.g. j = 0 with currentYear 2017 reads day 366 of
			// leap year 2016.
			if (j < 1) {
				// 起始天小于1，说明是上一年的天数
				int beforeYear = currentYear - 1;
				int day = beforeYear % 4 == 0 && beforeYear % 100 != 0
						|| beforeYear % 400 == 0 ? 366 : 365;
				currentDate = j + day;
				year = beforeYear;
			} else if (j > allday) {
				// 结束天大于总天数，说明是下一年的天数
				year = currentYear + 1;
				currentDate = j - allday;
			}
			byte[] recordDay;
			// A missing year or an out-of-range day throws, and that day is skipped with a log.
			try {
				recordDay = yearDataRecordTimes.get(year).get(currentDate);
			} catch (Exception e) {
				HWLogUtils.e("普通录像区间绘制：没有" + year + "年的数据");
				continue;
			}
			// Shifts a day's minutes onto currentDay's axis, e.g. minute 1300 of the previous day
			// becomes -140.
			int offsetDay = -(currentDay - j) * 1440;
			// Runs one index past the end so that a run reaching minute 1439 gets its end at 1440.
			for (int i = 0; i <= recordDay.length; i++) {
				// 判断起始时间节点
				if (i == 0 && recordDay[i] == 1) {
					// 第一个时间就有录像
					startX.add(i + offsetDay);
				} else if (i < 1440) {
					// 不是第一个时间,不是最后一个时间
					if (recordDay[i] == 1 && recordDay[i - 1] == 0) {
						// 表示这个时间点是起始时间节点
						startX.add(i + offsetDay);
					}
				}

				// 判断结束时间节点
				if (i == recordDay.length) {
					if (recordDay[recordDay.length - 1] == 1) {
						endX.add(i + offsetDay);
					}
				} else if (i > 0) {
					// 不是第一次循环
					if (recordDay[i - 1] == 1 && recordDay[i] == 0) {
						// 表示这个时间点是结束时间节点
						endX.add(i + offsetDay);
					}
				}
			}
		}
		// 画区间
		for (int i = 0; i < startX.size(); i++) {
			// 转成像素
			float SX = (startX.get(i) - startTime) * scapeWight / recordScale;
			float EX = (endX.get(i) - startTime) * scapeWight / recordScale;
			if (Math.abs(SX - EX) < 1) {
				// 最小显示1个像素
				canvas.drawRect(SX - mOffsetTimeSpace, 0, SX + 1
						- mOffsetTimeSpace, getMeasuredHeight(), mRecordPaint);
			} else {
				canvas.drawRect(SX - mOffsetTimeSpace, 0, EX - mOffsetTimeSpace,
						getMeasuredHeight(), mRecordPaint);

			}

		}
	}

	/**
	 * The same algorithm over the alarm map and paint; onDraw calls it after the normal sections,
	 * so alarm sections are painted on top.
	 */
	private void drawRecordAlerterTimeSection(Canvas canvas) {
		// 先确定时间节点
		// 分钟有记录的 一定有出现两次,所以分成两组保存
		ArrayList<Integer> startX = new ArrayList<>();
		ArrayList<Integer> endX = new ArrayList<>();
		int recordScale = 1;
		if (levelScale == LEVEL_SCALE_HOUR) {
			recordScale = 2;
		}

		if (levelScale == LEVEL_SCALE_DAY) {
			recordScale = 24;
		}
		int startTime = centreCount - lineCount * recordScale / 2;
		int endTime = centreCount + lineCount * recordScale / 2;
		// before 和 later代表开始和结束的天数
		int before = 1;
		int later = 1;
		if (startTime <= -1440) {
			// 整个当前屏幕的最小值已经小于-1440，也就是从当前这天算是第几天
			before = 2;
		}
		if (endTime >= 1440 + 1440) {
			// 整个当前屏幕的最大值已经超过2880，也就是从当前这天算能到第几天
			later = 2;
		}

		for (int j = currentDay - before; j <= currentDay + later; j++) {

			// 当前这年有多少天
			int year = currentYear;
			// 当前第j天
			int currentDate = j;
			int allday = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 366
					: 365;
			if (j < 1) {
				// 起始天小于1，说明是上一年的天数
				int beforeYear = currentYear - 1;
				int day = beforeYear % 4 == 0 && beforeYear % 100 != 0
						|| beforeYear % 400 == 0 ? 366 : 365;
				currentDate = j + day;
				year = beforeYear;
			} else if (j > allday) {
				// 结束天大于总天数，说明是下一年的天数
				year = currentYear + 1;
				currentDate = j - allday;
			}
			byte[] recordDay;
			try {
				recordDay = yearDataRecordAlererTimes.get(year).get(currentDate);
			} catch (Exception e) {
				HWLogUtils.e("报警录像区间绘制：没有" + year + "年的数据");
				continue;
			}
			int offsetDay = -(currentDay - j) * 1440;
			for (int i = 0; i <= recordDay.length; i++) {
				// 判断起始时间节点
				if (i == 0 && recordDay[i] == 1) {
					// 第一个时间就有录像
					startX.add(i + offsetDay);
				} else if (i < 1440) {
					// 不是第一个时间,不是最后一个时间
					if (recordDay[i] == 1 && recordDay[i - 1] == 0) {
						// 表示这个时间点是起始时间节点
						startX.add(i + offsetDay);
					}
				}

				// 判断结束时间节点
				if (i == recordDay.length) {
					if (recordDay[recordDay.length - 1] == 1) {
						endX.add(i + offsetDay);
					}
				} else if (i > 0) {
					// 不是第一次循环
					if (recordDay[i - 1] == 1 && recordDay[i] == 0) {
						// 表示这个时间点是结束时间节点
						endX.add(i + offsetDay);
					}
				}
			}
		}
		// 画区间
		for (int i = 0; i < startX.size(); i++) {
			// 转成像素
			float SX = (startX.get(i) - startTime) * scapeWight / recordScale;
			float EX = (endX.get(i) - startTime) * scapeWight / recordScale;
			if (Math.abs(SX - EX) < 1) {
				// 最小显示1个像素
				canvas.drawRect(SX - mOffsetTimeSpace, 0, SX + 1
						- mOffsetTimeSpace, getMeasuredHeight(), mRecordAlerterPaint);
			} else {
				canvas.drawRect(SX - mOffsetTimeSpace, 0, EX - mOffsetTimeSpace,
						getMeasuredHeight(), mRecordAlerterPaint);

			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 每个刻度的宽度
		scapeWight = (float) (HWScreenUtil.getScreenWidth(CrashApplication
				.getApplication())) / lineCount;

		if (isMove) {
			// 是移动才绘制主题
			drawRecordTimeSection(canvas);
			drawRecordAlerterTimeSection(canvas);
		}

		// 以中间时间节点为基准，向左、向右绘制刻度
		int centreTick = centreCount;
		if (levelScale == LEVEL_SCALE_HOUR) {
			centreTick = centreCount / 2;
		} else if (levelScale == LEVEL_SCALE_DAY) {
			centreTick = centreCount / 24;
		}
		// Tick i stands for tick index centreTick - scale - 30 + i, so the centre tick sits at
		// about i = lineCount/2, under the indicator.
		int scale = (lineCount - MIN_SCALE_COUNT) / 2;
		// The fraction of a tick by which the centre lies past a tick boundary, e.g. day level
		// with 730 % 24 = 10 shifts by scapeWight*10/24.
		float suplement = 0;

		if (levelScale == LEVEL_SCALE_HOUR && centreCount % 2 != 0) {
			suplement = scapeWight / 2;
		} else if (levelScale == LEVEL_SCALE_DAY && centreCount % 24 != 0) {
			// 天级别展示
			suplement = scapeWight * (centreCount % 24) / 24;

		}
		// Draws lineCount + 1 ticks: a long line and a label every 30 tick indexes, a medium line
		// every 5, and a short line otherwise.
		for (int i = 0; i <= lineCount; i++) {

			if ((i + centreTick - scale) % 30 == 0) {
				// 每30个刻度画长线和时间文字
				canvas.drawLine(i * scapeWight - suplement - mOffsetTimeSpace, 0, i
						* scapeWight - suplement - mOffsetTimeSpace, maxLineHeight,
						mLinePaint);
				canvas.drawText(getMinuteString(
						i + centreTick - scale - 30, levelScale), i
						* scapeWight + HWUIUtils.dip2px(2) - mOffsetTimeSpace, maxLineHeight
						+ HWUIUtils.dip2px(2), mTextPaint);
				// 显示天级别的时候，每天的起始时间节点画分界线
				if (levelScale == LEVEL_SCALE_DAY
						&& (i + centreTick - scale - 30) % 60 == 0) {

					canvas.drawLine(i * scapeWight - suplement - mOffsetTimeSpace, 0, i
							* scapeWight - suplement - mOffsetTimeSpace, getMeasuredHeight()
							/ 2 - HWUIUtils.dip2px(15), mDivideDayLinePaint);
				}
			} else if ((i + centreTick - scale) % 5 == 0) {
				// 每5个刻度画一条中等长度的线
				canvas.drawLine(i * scapeWight - suplement - mOffsetTimeSpace, 0, i
						* scapeWight - suplement - mOffsetTimeSpace, mediumLineHeight,
						mLinePaint);
			} else {
				canvas.drawLine(i * scapeWight - suplement - mOffsetTimeSpace, 0, i
						* scapeWight - suplement - mOffsetTimeSpace, minLineHeight,
						mLinePaint);
			}

		}

		// 绘制指示线
		canvas.drawLine(HWScreenUtil.getScreenWidth(CrashApplication.getApplication()) / 2
				- indicatorLineWidth / 2.0f, 0,
				HWScreenUtil.getScreenWidth(CrashApplication.getApplication()) / 2
						- indicatorLineWidth / 2.0f, getMeasuredHeight(), mIndicatorPaint);

	}

	/**
	 * Besides enabling touch and record drawing, this reports the current minute and a scroll
	 * stop; a missing listener or missing data only prints a trace.
	 */
	public void setMove(boolean isMove) {
		this.isMove = isMove;
		invalidate();
		if (mRulerChangeListener != null) {

			mRulerChangeListener.currentTimeChange(centreCount);

		}
		try {
			mDeviceRecordEventListener.srcollStop(centreCount,
					yearDataRecordTimes.get(currentYear).get(currentDay)[centreCount] == 1
							|| yearDataRecordAlererTimes.get(currentYear).get(currentDay)[centreCount] == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives false when the year, the day or the minute index is missing.
	 */
	public boolean isExistRecord() {
		try {
			return (yearDataRecordTimes.get(currentYear).get(currentDay)[centreCount] == 1
					|| yearDataRecordAlererTimes.get(currentYear).get(
							currentDay)[centreCount] == 1);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only the maps are cleared; isFirst, the centre and the date keep their values.
	 */
	public void clearData() {
		if (yearDataRecordTimes != null && yearDataRecordAlererTimes != null) {
			yearDataRecordTimes.clear();

			yearDataRecordAlererTimes.clear();

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the events unconsumed until setMove(true).
		if (!isMove) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 一个手指按下
			MoveX = event.getX();// 这是是记录的是按下的位置
			downX = event.getX();
			if (vt == null) {
				vt = VelocityTracker.obtain();
			} else {
				vt.clear();
			}
			vt.addMovement(event);
			// Removing pending fling messages stops a running fling on touch.
			mSrcollHandler.removeMessages(SRCOLL_MESSAGE);
			if (mDeviceRecordEventListener != null) {
				mDeviceRecordEventListener.touch(isMoveing);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			MoveX = 0;
			isZooming = false;
			// Flings only above 1000 px/s; the velocity is the one last computed during
			// ACTION_MOVE.
			if (Math.abs(vt.getXVelocity()) > 1000) {
				// 惯性滑动
				Message message = mSrcollHandler.obtainMessage();
				message.arg1 = ((int) vt.getXVelocity());
				// The velocity in thousands, carried unchanged through each fling message.
				message.arg2 = (int) Math
						.abs((vt.getXVelocity() / 1000.0f));
				// A copy, since the event is recycled once it has been dispatched.
				message.obj = MotionEvent.obtain(event);
				message.what = SRCOLL_MESSAGE;
				mSrcollHandler.sendMessage(message);
			} else {
				if (mDeviceRecordEventListener != null) {
					// 录像数据不完整时不发送滑动停止事件
					if (yearDataRecordTimes.get(currentYear) == null
							|| yearDataRecordAlererTimes.get(currentYear) == null) {
						mDeviceRecordEventListener.touch(false);
						isMoveing = false;
						return true;
					}
					boolean isExistRecord = false;

					// A centre at or past the array length checks the last minute instead.
					if (centreCount >= yearDataRecordTimes.get(currentYear)
							.get(currentDay).length) {
						// 如果滑动距离最大
						if (yearDataRecordTimes.get(currentYear).get(
								currentDay)[centreCount - 1] == 1
								|| yearDataRecordAlererTimes.get(
										currentYear).get(currentDay)[centreCount - 1] == 1) {
							isExistRecord = true;

						}
					} else {

						if (yearDataRecordTimes.get(currentYear).get(
								currentDay)[centreCount] == 1
								|| yearDataRecordAlererTimes.get(
										currentYear).get(currentDay)[centreCount] == 1) {
							isExistRecord = true;

						}
					}
					// With no recording under the indicator, touch(true) goes out before
					// srcollStop; touch(false) follows below.
					if (!isExistRecord) {

						if (mDeviceRecordEventListener != null) {
							mDeviceRecordEventListener.touch(true);
						}
					}
					mDeviceRecordEventListener.srcollStop(centreCount,
							isExistRecord);

				}
				isMoveing = false;
			}
			// Sent on every up or cancel, including flings, whose first message then sends
			// touch(true) again.
			if (mDeviceRecordEventListener != null) {
				mDeviceRecordEventListener.touch(false);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// 两指缩放
			if (isZoom && isZooming) {
				// MoveX and downX1 hold the last positions of fingers 0 and 1. A spread that
				// shrinks past the threshold zooms out (more ticks), and one that grows zooms in;
				// the threshold is a quarter or half tick when finger 0 is right of finger 1, and
				// a full tick otherwise.
				if (event.getX(0) > event.getX(1)) {
					if (event.getX(1) + MoveX - event.getX(0) - downX1 > scapeWight / 4) {
						rulerScaleWane(event);
					} else if (downX1 + event.getX(0) - MoveX - event.getX(1) > scapeWight / 2) {
						rulerScaleLargen(event);
					}
				} else {
					if (downX1 + event.getX(0) - event.getX(1) - MoveX > scapeWight) {
						rulerScaleWane(event);
					} else if (event.getX(1) + MoveX - event.getX(0) - downX1 > scapeWight) {
						rulerScaleLargen(event);
					}
				}
				break;
			}
			// 两指缩放时不能滑动标尺
			if (!isZooming) {
				vt.addMovement(event);
				vt.computeCurrentVelocity(1000);
				isMoveing = true;
				// Integer division: 60–119 ticks → 1, 120–179 → 2, 180 → 3, e.g. scapeWight 9 at
				// 120 ticks needs a 4.5 px drag per step.
				float scrollSpace = scapeWight / (lineCount / MIN_SCALE_COUNT);

				// Step count from velocity, at least 1, e.g. 1600 px/s → 3 ticks.
				int srcollCount = Math.abs((int) (vt.getXVelocity() / 500));
				if (srcollCount < 1) {
					srcollCount = 1;
				}
				// 滑动超过1/3刻度时通知正在触摸
				if (mDeviceRecordEventListener != null) {
					if (Math.abs(MoveX - event.getX()) > scrollSpace / 3) {
						mDeviceRecordEventListener.touch(true);
					}
					
				}
				// A drag left moves the time forward; the playback offset is cleared so the ruler
				// lands on a whole minute.
				if (MoveX - event.getX() > scrollSpace ) {
					mOffsetTime = 0;
					mOffsetTimeSpace = 0;
					srcollRight(event, srcollCount);
					// 标尺增长
				} else if (event.getX() - MoveX > scrollSpace ) {
					mOffsetTime = 0;
					mOffsetTimeSpace = 0;
					srcollLeft(event, srcollCount);
					// 标尺变短
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the first extra pointer is recorded; further pointers are ignored until a
			// pointer up.
			if (!isZoom) {
				// 双指点下
				downX1 = event.getX(1);// 第二根手指的位置
				isZoom = true;
				isZooming = true; // 开始缩放标志位
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 双指放开
			isZoom = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** 标尺向右滑动，那么时间是+ */
	private void srcollRight(MotionEvent event, int srcollCount) {
		// At hour and day levels an off-grid centre first snaps up to the grid, e.g. day level 730
		// → 744, and only whole grid positions advance by srcollCount.
		switch (levelScale) {
		case LEVEL_SCALE_MINUTE:
			// 分钟等级就是加1分钟
			centreCount += 1 * srcollCount;
			break;
		case LEVEL_SCALE_HOUR:
			// 小时等级向下取值
			if (centreCount % 2 != 0) {
				centreCount += 1 * 1;
			} else {
				centreCount += 1 * 2 * srcollCount;
			}
			break;
		case LEVEL_SCALE_DAY:
			if (centreCount % 24 != 0) {
				centreCount += 24 - centreCount % 24;
			} else {
				centreCount += 24 * srcollCount;
			}
			break;
		}

		int year = currentYear;
		int date = currentDay;
		// Overflow drops leftover minutes and goes to minute 0 of the next day, e.g. 1430 + 24 →
		// 0; the year advances past day 365 or 366 by Gregorian rules.
		if (centreCount >= 1440) {
			centreCount = 0;
			date++;
			if (date > 366
					|| date > 365 && (year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
				date = 1;
				year++;
			}
		} else if (centreCount <= -1) {
			centreCount = 1440 - 1;
			date--;
			if (1 > date) {
				year--;
				date = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 366
						: 365;
			}
		}
		// Fires timeDayChange only when the day or year actually changed.
		setCurrentDate(year, date);
		if (mRulerChangeListener != null) {

			mRulerChangeListener.currentTimeChange(centreCount);

		}
		// The next drag step is measured from this position.
		MoveX = event.getX();
		invalidate();
		if (mDeviceRecordEventListener != null) {
			mDeviceRecordEventListener.rightSrcoll();
		}
	}

	/** 标尺向左滑动，那么时间是- */
	private void srcollLeft(MotionEvent event, int srcollCount) {
		// Mirror of srcollRight: it snaps down, e.g. day level 730 → 720, and -1 wraps to minute
		// 1439 of the previous day or year.
		switch (levelScale) {
		case LEVEL_SCALE_MINUTE:
			// 分钟等级就是减1分钟
			centreCount -= 1 * srcollCount;
			break;
		case LEVEL_SCALE_HOUR:
			// 小时等级向下取值
			if (centreCount % 2 != 0) {
				centreCount -= 1 * 1;
			} else {
				centreCount -= 1 * 2 * srcollCount;
			}
			break;
		case LEVEL_SCALE_DAY:
			if (centreCount % 24 != 0) {
				centreCount -= centreCount % 24;
			} else {
				centreCount -= 24 * srcollCount;
			}
			break;
		}

		int year = currentYear;
		int date = currentDay;
		if (centreCount >= 1440) {
			centreCount = 0;
			date++;
			if (date > 366
					|| date > 365 && (year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
				date = 1;
				year++;
			}
		} else if (centreCount <= -1) {
			centreCount = 1440 - 1;
			date--;
			if (1 > date) {
				year--;
				date = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 366
						: 365;
			}
		}
		setCurrentDate(year, date);
		if (mRulerChangeListener != null) {

			mRulerChangeListener.currentTimeChange(centreCount);

		}
		MoveX = event.getX();
		invalidate();
		if (mDeviceRecordEventListener != null) {
			mDeviceRecordEventListener.leftSrcoll();
		}
	}

	/** 缩小,也就是增加刻度条数量,到达最大数量时提高显示等级 */
	private void rulerScaleWane(MotionEvent event) {

		// Each pinch step grows the tick count by zoomStep (4%), truncated, so 60 becomes 62. At 180
		// the level goes up (minute, then hour, then day) and the count resets to 60. Day level is
		// the top; pinching further there only redraws.
		if (lineCount < MAX_SCALE_COUNT) {
			lineCount = ((lineCount * (zoomStep + 1)) > MAX_SCALE_COUNT) ? MAX_SCALE_COUNT
					: (int) (lineCount * (zoomStep + 1));
			invalidate();

		} else {
			// 临界值，切换显示等级并重置刻度条数量
			switch (levelScale) {

			case LEVEL_SCALE_MINUTE:
				levelScale = LEVEL_SCALE_HOUR;
				lineCount = MIN_SCALE_COUNT;
				if (mRulerChangeListener != null) {

					mRulerChangeListener.timeLevelChange(LEVEL_SCALE_MINUTE,
							LEVEL_SCALE_HOUR, 2);

				}
				break;
			case LEVEL_SCALE_HOUR:
				levelScale = LEVEL_SCALE_DAY;
				lineCount = MIN_SCALE_COUNT;
				if (mRulerChangeListener != null) {

					mRulerChangeListener.timeLevelChange(LEVEL_SCALE_HOUR,
							LEVEL_SCALE_DAY, 24);

				}
				break;

			default:
				break;
			}
			invalidate();
		}
		// The next pinch comparison starts from the current finger positions.
		MoveX = event.getX(0);
		downX1 = event.getX(1);// 第二根手指上一次移动的位置

	}

	/** 放大,也就是减少刻度条数量,每次减少的比例为zoomStep 也同时判断显示等级是否需要修改 */
	private void rulerScaleLargen(MotionEvent event) {

		// Shrinks the count by 4%, e.g. 180 → 172. At 60 the level drops one step (day → hour →
		// minute) with the count reset to 180; minute level is the floor. The last listener
		// argument is the new level's minutes per tick.
		if (lineCount > MIN_SCALE_COUNT) {
			lineCount = (lineCount * (1.0 - zoomStep)) < MIN_SCALE_COUNT ? MIN_SCALE_COUNT
					: (int) (lineCount * (1.0 - zoomStep));
			invalidate();

		} else {
			// 临界值，切换显示等级并重置刻度条数量
			switch (levelScale) {
			case LEVEL_SCALE_HOUR:
				levelScale = LEVEL_SCALE_MINUTE;
				lineCount = MAX_SCALE_COUNT;
				if (mRulerChangeListener != null) {

					mRulerChangeListener.timeLevelChange(LEVEL_SCALE_HOUR,
							LEVEL_SCALE_MINUTE, 1);

				}
				break;
			case LEVEL_SCALE_DAY:
				levelScale = LEVEL_SCALE_HOUR;
				lineCount = MAX_SCALE_COUNT;
				if (mRulerChangeListener != null) {

					mRulerChangeListener.timeLevelChange(LEVEL_SCALE_DAY,
							LEVEL_SCALE_HOUR, 2);

				}
				break;
			default:
				break;
			}
			invalidate();
		}
		MoveX = event.getX(0);
		downX1 = event.getX(1);// 第二根手指上一次移动的位置
	}

	// 切换时间
	public synchronized void setCurrentDate(int currentYear, int currentDay) {
		// Does no range check; any change fires timeDayChange with the new date.
		if (currentYear == this.currentYear && currentDay == this.currentDay) {
			return;
		}
		if (this.currentDay != currentDay) {
			this.currentDay = currentDay;
		}

		if (this.currentYear != currentYear) {
			this.currentYear = currentYear;
		}

		currentTimeChangeDay();
	}

	public void setCentreCount(int centreCount) {
		// Neither redraws nor notifies listeners.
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
	 * Turns a tick index into an hh:mm label, with a single wrap of one day. At minute level the
	 * index is minutes, e.g. 90 → "01:30"; at hour level 30 ticks make an hour, e.g. 330 →
	 * "11:00"; at day level 30 → "12:00" and 0 → "00:00".
	 */
	public String getMinuteString(int presentDate, int levelScale) {
		StringBuilder sb = new StringBuilder();
		// 1、先拿到小时
		if (levelScale == LEVEL_SCALE_MINUTE) {
			// 分钟等级是24小时
			if (presentDate >= 1440) {
				presentDate -= 1440;
			} else if (presentDate < 0) {
				presentDate += 1440;
			}
			String hourNum = (presentDate / 60) < 10 ? "0" + presentDate / 60
					: presentDate / 60 + "";
			sb.append(hourNum);
		} else if (levelScale == LEVEL_SCALE_HOUR) {
			// 小时等级
			if (presentDate >= 720) {
				presentDate -= 720;
			} else if (presentDate < 0) {
				presentDate += 720;
			}
			String hourNum = (presentDate / 30) < 10 ? "0" + presentDate / 30
					: presentDate / 30 + "";
			sb.append(hourNum);
		} else {
			// 天等级是从0-12 或者12-0
			if (presentDate >= 60) {
				presentDate -= 60;
			} else if (presentDate < 0) {
				presentDate += 60;
			}
			String hourNum = (presentDate % 60) == 0 ? "00" : "12";
			sb.append(hourNum);
		}

		sb.append(":");

		// 2、再拿到分钟
		if (levelScale == LEVEL_SCALE_MINUTE) {
			sb.append((presentDate % 60) == 0 ? "00" : "30");
		} else {
			sb.append("00");
		}
		return sb.toString();
	}

	@SuppressLint("SimpleDateFormat")
	private void currentTimeChangeDay() {

		// Keeps the current time of day and replaces only the year and day, formatted in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, currentYear);
		c.set(Calendar.DAY_OF_YEAR, currentDay);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = format.format(c.getTime());

		if (mRulerChangeListener != null) {
			mRulerChangeListener.timeDayChange(formatDate);
		}
	}

	// 回调接口
	public interface DeviceRecordRulerChangeListener {
		void currentTimeConfirm();

		void currentTimeChange(int centreCount);

		void timeDayChange(String time);

		/**
		 * perScaleHour receives 1, 2 or 24, the minutes per tick of the new level.
		 */
		void timeLevelChange(int currentLevelScale, int finishLevelScale,
				int perScaleHour);
	}

	/**
	 * 
	 * 刻度尺事件回调
	 * 
	 */

	public interface OnDeviceRecordEventListener {
		/**
		 *如果是向右正在滚动 
		 */
		void rightSrcoll();
		/**
		 * 如果向左正在滚动
		 */
		void leftSrcoll();
		/**
		 * 
		 * @param centreCount 滚动到的分钟数
		 * 
		 */
		void srcollStop(long centreCount ,boolean isExistRecord);
		/**
		 * 滚动中
		 * @param isTouch
		 */
		void touch(boolean isTouch);
	}
	/**
	 * 处理播放时间
	 * @param time
	 */
	public void updateTimeToRuler(long time) {
		// Playback updates are dropped while a drag or fling is in progress, so they cannot fight
		// the user.
		if (isMoveing) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(HWDateUtil.getUtcTimeInMillis(time));

		// The date changes immediately, while centreCount and the pixel shift are applied when the
		// handler runs.
		setCurrentDate(c.get(Calendar.YEAR),
				c.get(Calendar.DAY_OF_YEAR));
		mOffsetTime = c.get(Calendar.SECOND);
		mPlayTimerHandler.sendMessage(mPlayTimerHandler.obtainMessage(
				PLAY_TIMER_HANDLER_CODE, time));
	}

}
