/*
 * Exercises the "my" tab of MainActivity: the version label, the alarm push switch, the album and
 * feedback rows, and the exit confirmation. The switch is checked through the SDK's push setting
 * string, "enable=1,type=1" for on, "enable=0,type=0" for off, and "" when nothing was sent. setUp
 * clears Utils.isBackRunning and Commend.exitApp, which are static and would otherwise carry over
 * from earlier tests.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyJobTest {

	@Before
	public void setUp() {
		Utils.isBackRunning = false;
		Commend.exitApp = false;
	}

	/** MainActivity as StartActivity opens it, switched to the "my" tab. */
	private MainActivity openMyTab(String notifyStatus) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("deviceList", new ArrayList<DeviceInfo>());
		intent.putExtra("notifyStatus", notifyStatus);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.menu_my_layout).performClick();
		Jobs.run(100);
		// Drains every start queued while opening, so later Jobs.next calls see only the intents
		// the test's own clicks start.
		while (Jobs.next() != null) {
		}
		return main;
	}

	private static Dialog clickDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		return dialog;
	}

	/**
	 * The private handler is read by reflection so the test can see the queued exit message and
	 * remove it before it runs.
	 */
	private static Handler mainHandler(MainActivity main) throws Exception {
		Field f = MainActivity.class.getDeclaredField("mainHandler");
		f.setAccessible(true);
		return (Handler) f.get(main);
	}

	@Test
	public void myTabShowsVersionSwitchesPushOpensAlbumAndFeedbackAndAsksBeforeExit() throws Exception {
		Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), "geTuiToken", "client-42");
		// notifyStatus "0" makes the switch start unchecked.
		MainActivity main = openMyTab("0");
		DoyogAPI sdk = DoyogAPI.getInstance();

		assertEquals("TT Cam V1.0.0", ((TextView) main.findViewById(R.id.version_textview)).getText().toString());
		CompoundButton push = (CompoundButton) main.findViewById(R.id.switch_notify);
		assertFalse(push.isChecked());
		assertEquals("Alarm notifications", push.getText().toString());
		DeviceSettingJobTest.labelled(main, R.id.switch_notify);

		// Each click flips the switch and sends the setting, on and then off; 50 ms lets the send
		// happen.
		push.performClick();
		Jobs.run(50);
		assertEquals("enable=1,type=1", sdk.DoyogLibGetPushNotifySetting());
		push.performClick();
		Jobs.run(50);
		assertEquals("enable=0,type=0", sdk.DoyogLibGetPushNotifySetting());

		// The album and feedback rows just start their activities, which Jobs.next takes in order.
		main.findViewById(R.id.album_layout).performClick();
		assertEquals(MyAlbumActivity.class.getName(), Jobs.next().getComponent().getClassName());
		main.findViewById(R.id.feeback_layout).performClick();
		assertEquals(FeedBackActivity.class.getName(), Jobs.next().getComponent().getClassName());

		// Exit ends in System.exit: what comes before it is the confirmation handing message 7 to MainActivity.
		Handler handler = mainHandler(main);
		main.findViewById(R.id.exitapp_layout).performClick();
		// Declining closes the dialog with nothing queued, while accepting closes it and queues
		// message 7; removing the message keeps System.exit from running inside the test JVM.
		Dialog dialog = clickDialog(R.id.alert_negative);
		assertFalse(dialog.isShowing());
		assertFalse(handler.hasMessages(7));
		main.findViewById(R.id.exitapp_layout).performClick();
		dialog = clickDialog(R.id.alert_positive);
		assertFalse(dialog.isShowing());
		assertTrue(handler.hasMessages(7));
		handler.removeMessages(7);
	}

	@Test
	public void aMyTabRecreatedByTheSystemStillSwitchesPush() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("deviceList", new ArrayList<DeviceInfo>()).putExtra("notifyStatus", "0");
		// Once the system rebuilds the activity, the restored tab's switch must still send its
		// setting to the SDK.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		controller.get().findViewById(R.id.menu_my_layout).performClick();
		Jobs.run(100);
		controller.recreate();
		controller.get().findViewById(R.id.switch_notify).performClick();
		Jobs.run(50);
		assertEquals("enable=1,type=1", DoyogAPI.getInstance().DoyogLibGetPushNotifySetting());
	}

	@Test
	public void storedPushStateShownWithoutSendingAndBlockedNotificationsAskForSettings() {
		// With notifyStatus "1" the switch starts checked, and the stored state alone sends
		// nothing, hence the empty string.
		MainActivity main = openMyTab("1");
		CompoundButton push = (CompoundButton) main.findViewById(R.id.switch_notify);
		assertTrue(push.isChecked());
		assertEquals("", DoyogAPI.getInstance().DoyogLibGetPushNotifySetting());

		push.performClick();
		Jobs.run(50);
		// The first click turns push off. With notifications then blocked, the second click cannot
		// turn it back on: the switch stays off, the last setting is still off, and a dialog
		// offers the system settings, whose positive button starts ACTION_SETTINGS.
		shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		push.performClick();
		Jobs.run(50);
		assertFalse(push.isChecked());
		assertEquals("enable=0,type=0", DoyogAPI.getInstance().DoyogLibGetPushNotifySetting());
		Dialog dialog = clickDialog(R.id.alert_positive);
		assertFalse(dialog.isShowing());
		assertEquals(Settings.ACTION_SETTINGS, Jobs.next().getAction());
	}
}
