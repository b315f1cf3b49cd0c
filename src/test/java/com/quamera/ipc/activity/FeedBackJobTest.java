/*
 * Submits feedback through FeedBackActivity while Wi-Fi is the active network and checks what
 * ShadowDoyogAPI.feedback records. Each record is the text, a device summary in parentheses and
 * the phone number, joined with no separators. The length cases take their limit from a
 * 200-character total for the whole record.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.EditText;

import com.quamera.ipc.Jobs;
import com.quamera.ttcam.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowDoyogAPI;

@RunWith(RobolectricTestRunner.class)
public class FeedBackJobTest {
	/**
	 * The suffix the screen appends: brand, model, Android release and the network type, which is
	 * WIFI because submit makes Wi-Fi the active network first.
	 */
	private static final String SUMMARY = "(" + Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ",WIFI)";

	private FeedBackActivity activity;

	/** Opens the screen on Wi-Fi, fills both fields and taps submit. */
	private void submit(String content, String mobile) {
		// The activity is built on the first call and reused, so later submits in one test edit
		// the same fields; the network is set before setup so the screen sees Wi-Fi from the
		// start.
		if (activity == null) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		}
		((EditText) activity.findViewById(R.id.content)).setText(content);
		((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
		activity.findViewById(R.id.submitBtn).performClick();
		// Lets 20 ms of scheduled work run, so the send and its toast happen before the
		// assertions.
		Jobs.run(20);
	}

	private static String chars(int n) {
		char[] c = new char[n];
		Arrays.fill(c, 'x');
		return new String(c);
	}

	@Test
	public void feedbackSentWithPhoneSummaryAndNumberThenScreenCloses() {
		submit("The live view freezes at night", "13800001111");
		assertEquals(Arrays.asList("The live view freezes at night" + SUMMARY + "13800001111"), ShadowDoyogAPI.feedback);
		assertEquals(activity.getString(R.string.thanks_feeback), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tooShortAndMoreThanTheRoomLeftAreRefused() {
		// A 9-character text is refused as too short even though the number is empty.
		submit("123456789", "");
		assertEquals(activity.getString(R.string.content_short), ShadowToast.getTextOfLatestToast());
		String mobile = "13800001111";
		// The record may hold 200 characters, so with an 11-digit number the room left is 200 -
		// SUMMARY.length() - 11; room + 1 characters are refused and nothing is sent, while
		// exactly room is sent.
		int room = 200 - SUMMARY.length() - mobile.length();
		submit(chars(room + 1), mobile);
		assertEquals(activity.getString(R.string.content_long), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDoyogAPI.feedback.isEmpty());
		assertFalse(activity.isFinishing());

		submit(chars(room), mobile);
		assertEquals(Arrays.asList(chars(room) + SUMMARY + mobile), ShadowDoyogAPI.feedback);
	}
}
