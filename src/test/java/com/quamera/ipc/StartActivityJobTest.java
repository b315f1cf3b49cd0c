/*
 * Launches StartActivity under Robolectric with the system property standin.mode set to IP, AP or
 * none, and checks which screen each mode opens next. The launch helper sets the property before
 * the activity is built, so setup already sees it. The @After method clears the property so one
 * test's mode does not carry into the next. Started intents are taken one at a time through
 * Jobs.next, so each assertNull(Jobs.next()) checks that nothing more was started.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;
import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.activity.PlayerAPActivity;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch routes by the phone's network (the stand-in's standin.mode). */
@RunWith(RobolectricTestRunner.class)
public class StartActivityJobTest {
	@After
	public void mode() {
		System.clearProperty("standin.mode");
	}

	/**
	 * Builds StartActivity from a launcher intent (MAIN plus LAUNCHER category) and runs setup,
	 * which takes it through create, start and resume.
	 */
	private Activity launch(String mode) {
		System.setProperty("standin.mode", mode);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	/**
	 * The assert fails unless the application records a started activity within the 10000 limit;
	 * that intent is then taken with Jobs.next.
	 */
	private static Intent started() {
		assertTrue(Jobs.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		return Jobs.next();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ipOpensTheDeviceListWithTheBoundDevicesAndThePushSetting() {
		// Push setting is written to the library before launch, so the notifyStatus extra asserted
		// below is expected to read "1".
		DoyogAPI.getInstance().DoyogLibPushNotifySetting("", "", 1, 1);
		Activity start = launch("IP");
		Intent next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		List<String> ids = new ArrayList<>();
		for (DeviceInfo d : (ArrayList<DeviceInfo>) next.getSerializableExtra("deviceList")) {
			ids.add(d.getDeviceId() + "/" + d.getDeviceAlias());
		}
		assertEquals(List.of("TT100001/Hall", "TT100002/Garden", "TT100003/Garage"), ids);
		assertEquals("1", next.getStringExtra("notifyStatus"));
		// IP mode is expected to leave Utils.CUR_MODE at 2; the AP test expects 1.
		assertEquals(2, Utils.CUR_MODE);
		assertTrue(start.isFinishing());
		String userId = Utils.getValueFromPrefrence(start, "USERID");
		assertTrue(userId.length() > 0);
		assertEquals(DoyogAPI.getInstance().DoyogLibGetLocalUserID(), userId);
	}

	@Test
	public void ipDevicesReportedOnlineAfterInitStillOpenOnlyTheDeviceList() {
		launch("IP");
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// the library reports a device online while StartActivity still has the callback
		DoyogAPI.getInstance().RespDeviceNetworkStatusCB("TT100001", 1);
		// With 500 more of queued work run and still no second intent, a late online report has
		// not opened another screen.
		Jobs.run(500);
		assertNull(Jobs.next());
		assertEquals(2, Utils.CUR_MODE);
	}

	@Test
	public void apOpensTheConnectedCamerasPlayerOnce() {
		Activity start = launch("AP");
		Intent next = started();
		assertEquals(PlayerAPActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TT100001", next.getStringExtra("deviceId"));
		assertEquals("Hall", next.getStringExtra("deviceAlias"));
		assertEquals(1, next.getIntExtra("deviceType", 0));
		assertEquals(1, Utils.CUR_MODE);
		// Running 1000 more and finding no second intent shows the player is opened only once.
		Jobs.run(1000);
		assertNull(Jobs.next());
		assertTrue(start.isFinishing());
	}

	@Test
	public void noNetworkShowsTheErrorDialogWhoseButtonOpensTheNetworkSettings() {
		Activity start = launch("none");
		assertTrue(Jobs.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(start.getString(R.string.network_error), ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
		assertNull(Jobs.next());
		// The alert_negative button starts the airplane mode settings screen and finishes
		// StartActivity.
		dialog.findViewById(R.id.alert_negative).performClick();
		Intent next = Jobs.next();
		assertNotNull(next);
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next.getAction());
		assertTrue(start.isFinishing());
	}
}
