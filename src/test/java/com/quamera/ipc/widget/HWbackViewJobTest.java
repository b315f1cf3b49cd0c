package com.quamera.ipc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.widget.util.HWDateUtil;
import com.quamera.ipc.widget.util.HWRecordInfo;
import com.quamera.ttcam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The timeline control, placed in code, drawing a day's recorded and alarm minutes and reporting drags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HWbackViewJobTest {
	private final List<String> events = new ArrayList<>();

	@Test
	public void drawsTheDaysRecordedAndAlarmMinutesAndReportsDrags() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HWbackView view = new HWbackView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		view.setOnDeviceRecordEventListener(new HWbackView.OnDeviceRecordEventListener() {
			public void rightSrcoll() {
				events.add("right");
			}

			public void leftSrcoll() {
				events.add("left");
			}

			public void srcollStop(long centreCount, boolean isExistRecord) {
				events.add("stop " + centreCount + " " + isExistRecord);
			}

			public void touch(boolean isTouch) {
			}
		});
		// 2024-03-05 (day 65): recorded 10:00-10:09, alarm 10:20-10:24
		HWRecordInfo info = new HWRecordInfo();
		System.arraycopy("2024-03-05".getBytes(), 0, info.date, 0, 10);
		Arrays.fill(info.minuteMark, 600, 610, (byte) 1);
		Arrays.fill(info.minuteMarkAlm, 620, 625, (byte) 1);
		view.setCurrentDate(2024, 65);
		view.setRecordInfo(info);
		// the first records of the shown day put the indicator on their last minute
		assertEquals(624, view.getCentreCount());
		Jobs.run(500);
		assertEquals(320, view.getWidth());

		// records are drawn once moving is on: 60 minutes across 320 px, 594 at the left edge
		int background = draw(view).getPixel(58, 95);
		view.setMove(true);
		assertEquals(Arrays.asList("stop 624 true"), events);
		Bitmap b = draw(view);
		int recorded = activity.getResources().getColor(R.color.hw_record_color);
		int alarm = activity.getResources().getColor(R.color.hw_record_alert_color);
		assertEquals(recorded, b.getPixel(58, 95)); // minute 605
		assertEquals(alarm, b.getPixel(150, 95)); // minute 622
		assertEquals(background, b.getPixel(20, 95)); // minute 597
		assertEquals(background, b.getPixel(110, 95)); // minute 614
		assertEquals(background, b.getPixel(250, 95)); // minute 640

		// finger to the left by three minutes' width: later, past the alarm
		events.clear();
		drag(view, -3);
		assertEquals(Arrays.asList("right", "right", "right", "stop 627 false"), events);
		// finger to the right by twenty: earlier, into the recording
		events.clear();
		drag(view, 20);
		assertEquals(21, events.size());
		assertEquals("left", events.get(0));
		assertEquals("stop 607 true", events.get(20));
		// the drawing follows: minute 605 now under x 150, where the alarm was
		assertEquals(recorded, draw(view).getPixel(150, 95));
	}

	@Test
	public void withoutTheYearsRecordsADragOrAFlingStillEndsAndPlaybackMovesTheRulerAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HWbackView view = new HWbackView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		boolean[] touching = new boolean[1];
		view.setOnDeviceRecordEventListener(new HWbackView.OnDeviceRecordEventListener() {
			public void rightSrcoll() {
			}

			public void leftSrcoll() {
			}

			public void srcollStop(long centreCount, boolean isExistRecord) {
			}

			public void touch(boolean isTouch) {
				touching[0] = isTouch;
			}
		});
		// no records loaded for the year shown; a slow drag first
		view.setMove(true);
		long stamp = 1709632800000L;
		drag(view, -3);
		assertFalse(touching[0]);
		view.updateTimeToRuler(stamp);
		Jobs.run(100);
		assertEquals(HWDateUtil.getMinutesByStamp(stamp), view.getCentreCount());

		// a fling: 20 px every 10 ms
		long t0 = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 10, MotionEvent.ACTION_MOVE, 300 - 20 * i, 50, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, 200, 50, 0));
		Jobs.run(100);
		assertFalse(touching[0]);
		view.updateTimeToRuler(stamp + 3600000);
		Jobs.run(100);
		assertEquals(HWDateUtil.getMinutesByStamp(stamp + 3600000), view.getCentreCount());
	}

	/** A slow drag of |steps| moves of 8 px (over one minute's 5.3 px) each, a second apart. */
	private static void drag(HWbackView view, int steps) {
		long t0 = SystemClock.uptimeMillis();
		float x = 160;
		view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int i = 1; i <= Math.abs(steps); i++) {
			x += Math.signum(steps) * 8;
			view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 1000, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + (Math.abs(steps) + 1) * 1000, MotionEvent.ACTION_UP, x, 50, 0));
	}

	private static Bitmap draw(HWbackView view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}
}
