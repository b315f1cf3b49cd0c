package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.util.TimeUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.widget.HWDeviceRecordRulerView;
import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowRenderSurfaceView;

/** TT100001's cloud recordings (stubs/devices.txt: today 00:00:10, one and three days ago). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerCloundJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PlayerCloundActivity activity;
	private ShadowRenderSurfaceView surface;

	private void open(String deviceId) throws InterruptedException {
		// today's segment (00:00:10, 600 s) is whole only from 00:10:10 on
		Calendar now = Calendar.getInstance();
		long early = 611 - (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND));
		Thread.sleep(Math.max(0, early) * 1000);
		Utils.LOCAL_DATA_PATH = tmp.getRoot() + "/";
		// as the settings screens open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerCloundActivity.class).putExtra("deviceId", deviceId);
		activity = Robolectric.buildActivity(PlayerCloundActivity.class, intent).setup().get();
		surface = Shadow.extract(activity.findViewById(R.id.surfaceView_video));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int playSeconds() {
		String[] t = text(R.id.play_time).split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	/** Waits until the frames drawn show a time from that second of the day on (up to 10 s later). */
	private boolean playsFrom(int second) {
		return Jobs.until(() -> playSeconds() >= second && playSeconds() < second + 10 && surface.getFrameCount() > 0, 10000);
	}

	private static String day(int daysAgo, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private boolean toast(int resId) {
		return Jobs.until(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static TextView cell(ViewGroup group, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		int[] solar = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof DateBean && Arrays.equals(((DateBean) child.getTag()).getSolar(), solar)) {
				return (TextView) child;
			}
			TextView found = child instanceof ViewGroup ? cell((ViewGroup) child, daysAgo) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private int dot(int daysAgo) {
		GradientDrawable dot = (GradientDrawable) cell((ViewGroup) view(R.id.calendar), daysAgo).getCompoundDrawables()[3];
		return dot.getColor().getDefaultColor();
	}

	@Test
	public void playsTodayDragsTheRulerTogglesSoundCapturesAndGoesBack() throws Exception {
		open("TT100001");
		HWDeviceRecordRulerView ruler = (HWDeviceRecordRulerView) view(R.id.device_record_ruler_view);
		assertEquals(day(0, "yyyy-MM-dd"), text(R.id.day_Text));
		// today's first segment starts at 00:00:10: the ruler stands on it and its frames are drawn
		assertTrue(playsFrom(10));
		assertTrue(ruler.isExistRecord());
		assertEquals(View.GONE, view(R.id.loading_pb).getVisibility());
		assertTrue(Color.BLACK != surface.getLastFrame().getPixel(surface.getLastFrame().getWidth() / 2, 5));

		// a slow drag to the left: ten steps of 12 ruler units (24 s) later
		long t0 = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 200, 20, 0));
		int from = ruler.getCentreCount();
		for (int i = 1; i <= 10; i++) {
			ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 1000, MotionEvent.ACTION_MOVE, 200 - 10 * i, 20, 0));
		}
		assertEquals(from + 120, ruler.getCentreCount());
		assertEquals(View.VISIBLE, view(R.id.kjdImageView).getVisibility());
		assertEquals(TimeUtil.formatCurTimeSecond(2 * (from + 120)), text(R.id.play_time));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 11000, MotionEvent.ACTION_UP, 100, 20, 0));
		assertTrue(playsFrom(2 * (from + 120)));
		assertEquals(View.GONE, view(R.id.kjdImageView).getVisibility());

		// sound off, then on again
		view(R.id.audio_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals(R.drawable.audio_close, shadowOf(((ImageView) view(R.id.audio_img)).getDrawable()).getCreatedFromResId());
		ShadowToast.reset();
		view(R.id.audio_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals(R.drawable.audio_open, shadowOf(((ImageView) view(R.id.audio_img)).getDrawable()).getCreatedFromResId());

		// a capture of the frame shown goes into the album's folder
		view(R.id.captuer_btn2).performClick();
		assertTrue(toast(R.string.capture_succ));
		File[] shots = tmp.getRoot().listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, shots.length);
		assertEquals(640, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());

		// back: the screen closes and the stream stops
		view(R.id.title_left).performClick();
		assertTrue(activity.isFinishing());
		Jobs.run(1000);
		int frames = surface.getFrameCount();
		Jobs.run(1000);
		assertEquals(frames, surface.getFrameCount());
	}

	@Test
	public void theCalendarMarksAndChoosesDaysAndTheDayButtonsStepWithinTheWeek() throws Exception {
		open("TT100001");
		assertTrue(playsFrom(10));
		view(R.id.day_Text).performClick();
		Jobs.run(200);
		assertEquals(View.VISIBLE, view(R.id.calenderViewLayout).getVisibility());
		int blue = activity.getResources().getColor(R.color.text_blue_color);
		assertEquals(Color.WHITE, dot(0));
		assertEquals(blue, dot(1));
		assertEquals(Color.TRANSPARENT, dot(2));
		assertEquals(blue, dot(3));
		// a week ago cannot be chosen
		assertFalse(cell((ViewGroup) view(R.id.calendar), 7).hasOnClickListeners());

		// three days ago: plays from its segment at 12:00:00
		cell((ViewGroup) view(R.id.calendar), 3).performClick();
		assertEquals(View.GONE, view(R.id.calenderViewLayout).getVisibility());
		assertEquals(day(3, "yyyy-MM-dd"), text(R.id.day_Text));
		assertTrue(playsFrom(12 * 3600));

		// next day: two days ago has none, so nothing is drawn
		view(R.id.nextday_Btn).performClick();
		assertEquals(day(2, "yyyy-MM-dd"), text(R.id.day_Text));
		assertEquals(View.VISIBLE, view(R.id.time_norecord).getVisibility());
		assertEquals("00:00:00", text(R.id.play_time));
		Jobs.run(500);
		int frames = surface.getFrameCount();
		Jobs.run(1000);
		assertEquals(frames, surface.getFrameCount());
		// so a capture finds no frame to save
		view(R.id.captuer_btn2).performClick();
		assertTrue(toast(R.string.capture_fail));

		// next day again: yesterday, from its first segment at 08:00:00
		view(R.id.nextday_Btn).performClick();
		assertEquals(day(1, "yyyy-MM-dd"), text(R.id.day_Text));
		assertTrue(playsFrom(8 * 3600));
		// and that capture does not take yesterday's first frame
		assertEquals(0, tmp.getRoot().listFiles((d, n) -> n.endsWith(".jpg")).length);

		// previous days back to six days ago, and no further
		for (int i = 0; i < 6; i++) {
			view(R.id.preday_Btn).performClick();
		}
		assertEquals(day(6, "yyyy-MM-dd"), text(R.id.day_Text));
		// today is the last day
		for (int i = 0; i < 7; i++) {
			view(R.id.nextday_Btn).performClick();
		}
		assertEquals(day(0, "yyyy-MM-dd"), text(R.id.day_Text));
		assertTrue(playsFrom(10));
	}

	@Test
	public void a1080pStreamIsDrawnAtItsSizeAndAShortFrameKeepsTheSurfaceGoing() throws Exception {
		// the camera set to 1080P (size index 0) before the screen opens
		DoyogAPI.getInstance().DoyogLibSetLiveViewSize(0, "TT100001");
		open("TT100001");
		assertTrue(playsFrom(10));
		view(R.id.captuer_btn2).performClick();
		assertTrue(toast(R.string.capture_succ));
		File[] shots = tmp.getRoot().listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1920, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());

		// a frame shorter than the picture is dropped, and the frames after it are drawn
		int second = (int) (new SimpleDateFormat("yyyyMMdd").parse(day(0, "yyyyMMdd")).getTime() / 1000) + 20;
		activity.GetVideoStreamData("TT100001", new byte[100], 100, 0, 2, second);
		int frames = surface.getFrameCount();
		assertTrue(Jobs.until(() -> surface.getFrameCount() > frames + 2, 5000));
	}

	@Test
	public void aCaptureBeforeAnyFrameIsRefused() throws Exception {
		// TT100003 records nothing to the cloud
		open("TT100003");
		Jobs.run(1000);
		assertEquals(View.VISIBLE, view(R.id.time_norecord).getVisibility());
		view(R.id.captuer_btn2).performClick();
		assertTrue(toast(R.string.capture_fail));
		assertEquals(0, surface.getFrameCount());
	}
}
