/*
 * Drives a CalendarView in a Robolectric activity that spans the months of 2024 and opens on
 * March. The two listeners record into fields: the clicked day's year, month and day, and the year
 * and month of the page turned to. Clicks on 4 and 12 March, just outside the 5 to 11 March range
 * given to setDisableStartEndDate, report nothing. A click on 5 March is reported.
 */
package com.quamera.ipc.widget.calendarview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ipc.widget.calendarview.listener.OnPagerChangeListener;
import com.quamera.ipc.widget.calendarview.listener.OnSingleChooseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	private CalendarView calendar;
	/**
	 * Both stay null until their listener fires. JUnit makes a new instance for each test, so
	 * every test starts with them null.
	 */
	private int[] chosen, page;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		calendar = new CalendarView(activity, null);
		// the pager builds its pages only once it is attached to a window
		activity.setContentView(calendar);
		calendar.setStartEndDate("2024.1", "2024.12").setDisableStartEndDate("2024.3.5", "2024.3.11")
				.setInitDate("2024.3").init();
		calendar.setOnSingleChooseListener(new OnSingleChooseListener() {
			public void onSingleChoose(View view, DateBean dateBean) {
				chosen = dateBean.getSolar();
			}
		});
		calendar.setOnPagerChangeListener(new OnPagerChangeListener() {
			public void onPagerChanged(int[] date) {
				page = date;
			}
		});
		// Runs the work that setup posted to the main looper before any test searches for day
		// cells.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the tree depth first for the first view tagged with a DateBean whose solar date is
	 * that year, month and day. It returns null if there is none, so a missing cell fails with a
	 * NullPointerException at the click.
	 */
	private static View cell(ViewGroup group, int year, int month, int day) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof DateBean && Arrays.equals(((DateBean) child.getTag()).getSolar(), new int[] { year, month, day })) {
				return child;
			}
			View found = child instanceof ViewGroup ? cell((ViewGroup) child, year, month, day) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void onlyAnEnabledDayIsChosen() {
		cell(calendar, 2024, 3, 4).performClick();
		assertNull(chosen);
		cell(calendar, 2024, 3, 12).performClick();
		assertNull(chosen);
		cell(calendar, 2024, 3, 5).performClick();
		assertArrayEquals(new int[] { 2024, 3, 5 }, chosen);
	}

	@Test
	public void changingThePageReportsTheNewMonth() {
		// Moving one page on from March is expected to report April as {2024, 4} through the pager
		// listener.
		calendar.setCurrentItem(calendar.getCurrentItem() + 1);
		assertArrayEquals(new int[] { 2024, 4 }, page);
	}
}
