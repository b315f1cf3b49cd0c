/*
 * Checks in Robolectric that WheelView's setCurrentItem is read back by getCurrentItem, and that
 * with cyclic mode on, a slow upward drag of one fifth of the view's height, starting on the last
 * of three items, ends on item 0.
 */
package com.quamera.ipc.view.wheelpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void setCurrentItemThenDraggingPastTheEndWrapsToTheFirst() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(new StrericWheelAdapter(new String[] { "a", "b", "c" }));
		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());

		wheel.setCyclic(true);
		// An unspecified height lets the wheel choose its own, and the drag distances below are
		// taken as fractions of it.
		wheel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		float y = wheel.getMeasuredHeight() / 2, up = y - wheel.getMeasuredHeight() / 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 150, up, 0));
		// the finger rests before it lifts, so the drag ends without a fling
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 150, up, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 150, up, 0));
		// Advancing the main looper by a second of simulated time runs the scroll's posted work,
		// so the wheel has settled before its current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, wheel.getCurrentItem());
	}
}
