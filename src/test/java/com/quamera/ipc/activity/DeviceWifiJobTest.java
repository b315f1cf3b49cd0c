/*
 * Drives the device Wi-Fi change flow under Robolectric. A settings screen or an AP player starts
 * step 4, where the network name is picked on a wheel or typed and a password entered. Step 4 then
 * starts step 5, which waits for the device to link. The tests check the extras passed between
 * screens, the toasts, which screens finish, and the network the SDK later reports for the device.
 * Static fields in Commend carry results between screens, so setUp clears them before each test.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.view.wheelpicker.WheelView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceWifiJobTest {

	@Before
	public void setUp() {
		// These static fields stay set from one test to the next, so clearing them stops an
		// earlier success, pending update or exit request from changing what the next test sees.
		Commend.connetWiFiSuccess = false;
		Commend.updateDeviceWiFi = null;
		Commend.exitApp = false;
		Jobs.noWifiScan();
	}

	/**
	 * Resolves the string through the application, so assertions compare against the same text the
	 * screens put in toasts and dialogs.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the arrow at the right of the network name, which opens the picker. */
	static void tapArrow(Activity step4) {
		EditText name = (EditText) step4.findViewById(R.id.wifiNameText);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is dispatched, at x = width - 2 and y = 10, two pixels inside the
		// right edge where the arrow sits.
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, name.getWidth() - 2, 10, 0));
	}

	/**
	 * Only the password is set here, so callers fill or pick the name first; the click may end in
	 * a validation toast or a confirm dialog instead of step 5.
	 */
	static void connect(Activity step4, String pwd) {
		((EditText) step4.findViewById(R.id.wifipasswordText)).setText(pwd);
		step4.findViewById(R.id.connet_wifi).performClick();
	}

	/**
	 * Fills a 30-slot array with the device's router networks and returns the first SSID, or null
	 * when the SDK filled nothing; tests poll it until the new name shows.
	 */
	static String deviceWifi(String id) {
		DoyogAPI.DeviceWIFIInfo[] nets = new DoyogAPI.DeviceWIFIInfo[30];
		DoyogAPI.getInstance().DoyogLibGetRouterWIFIInfo(id, nets);
		return nets[0] == null ? null : nets[0].SSID;
	}

	@Test
	public void settingsChangeTheWifiToTheNetworkPickedOnTheWheel() throws Exception {
		// Opens settings for TT100001 and gives its startup work 500 ms; the Wi-Fi row must then
		// start step 4 with APIP 3, which marks the settings route.
		ActivityController<DeviceIPSettingActivity> settings = Robolectric.buildActivity(DeviceIPSettingActivity.class,
				new Intent().putExtra("deviceId", "TT100001").putExtra("deviceAlias", "Hall")).setup();
		Jobs.run(500);
		settings.get().findViewById(R.id.device_wifi_layout).performClick();
		Intent step4Intent = Jobs.next();
		assertEquals(3, step4Intent.getIntExtra("APIP", 0));
		// Pausing settings puts it behind step 4, as it would be on a device; the label check at
		// the end follows its resume.
		settings.pause();
		ActivityController<DeviceAddSetp4Activity> step4 = Robolectric.buildActivity(DeviceAddSetp4Activity.class,
				step4Intent).setup();

		// The 300 ms gives step 4 time to fetch the device's networks; without them the arrow
		// shows a toast instead of the picker, as the TT199999 cases show.
		Jobs.run(300);
		tapArrow(step4.get());
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) picker.findViewById(R.id.timeWheel);
		// Item 2 of the wheel is expected to be "Office", and confirming copies it into the name
		// field.
		wheel.setCurrentItem(2);
		picker.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Office", ((EditText) step4.get().findViewById(R.id.wifiNameText)).getText().toString());
		connect(step4.get(), "office123");

		// Waits for step 4 to start step 5 after the connect work; the intent carries the chosen
		// name as modifyWiFiName.
		Intent step5Intent = Jobs.awaitNext();
		assertEquals("Office", step5Intent.getStringExtra("modifyWiFiName"));
		step4.pause();
		Activity step5 = Jobs.open(step5Intent);
		// Step 5 finishes by itself once the device links and shows the success toast; 10 s only
		// bounds the wait.
		assertTrue(Jobs.until(step5::isFinishing, 10000));
		assertEquals(text(R.string.wifi_setting_success), ShadowToast.getTextOfLatestToast());
		// Resumed, step 4 turns out finished as well, settings shows the new network, and the
		// SDK's own report of the device's Wi-Fi is polled last.
		step4.resume();
		assertTrue(step4.get().isFinishing());
		settings.resume();
		assertEquals("Office", ((TextView) settings.get().findViewById(R.id.device_wifi_text)).getText().toString());
		assertTrue(Jobs.until(() -> "Office".equals(deviceWifi("TT100001")), 10000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void apPlayerSetsTheWifiThenOpensTheDeviceList() throws Exception {
		// From the AP player the intent carries APIP 1, and the flow ends in MainActivity instead
		// of going back to settings; here the name is typed rather than picked.
		ActivityController<PlayerAPActivity> player = Robolectric.buildActivity(PlayerAPActivity.class,
				new Intent().putExtra("deviceId", "TT100005").putExtra("deviceAlias", "Porch")).setup();
		player.get().findViewById(R.id.wifiSetting_btn).performClick();
		Intent step4Intent = Jobs.next();
		assertEquals(1, step4Intent.getIntExtra("APIP", 0));
		player.pause();
		// Opened straight from its intent, with no controller kept, since this test never pauses
		// or resumes step 4.
		Activity step4 = Jobs.open(step4Intent);
		((EditText) step4.findViewById(R.id.wifiNameText)).setText("HomeNet");
		connect(step4, "home1234");

		Intent step5Intent = Jobs.awaitNext();
		assertEquals(1, step5Intent.getIntExtra("APIP", 0));
		Activity step5 = Jobs.open(step5Intent);
		Intent mainIntent = Jobs.awaitNext();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		ArrayList<String> ids = new ArrayList<String>();
		// The deviceList extra is a serialized ArrayList of DeviceInfo; only the ids are
		// collected, so the check does not depend on DeviceInfo equality.
		for (Object o : (ArrayList<?>) mainIntent.getSerializableExtra("deviceList")) {
			ids.add(((DeviceInfo) o).getDeviceId());
		}
		assertTrue(ids.contains("TT100001"));
		// On success every screen of the AP path has finished, and Commend.connetWiFiSuccess is
		// set.
		assertTrue(step5.isFinishing() && step4.isFinishing() && player.get().isFinishing());
		assertTrue(Commend.connetWiFiSuccess);
		assertTrue(Jobs.until(() -> "HomeNet".equals(deviceWifi("TT100005")), 10000));
	}

	@Test
	public void emptyNameShortOrEmptyPasswordAndRefusedSettingAreHandled() throws Exception {
		// The intent settings would build (APIP 3, connType 3, modifyWiFi 1), copied with a
		// different deviceId for each half of the test.
		Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), DeviceAddSetp4Activity.class)
				.putExtra("APIP", 3).putExtra("connType", 3).putExtra("modifyWiFi", 1);
		// TT199999 reports no networks and never takes a setting, so the arrow only shows a toast
		// and a valid connect ends in setting_fail.
		Activity unknown = Jobs.open(new Intent(fromSettings).putExtra("deviceId", "TT199999"));
		Jobs.run(300);
		tapArrow(unknown);
		assertEquals(text(R.string.scan_device_wifi_fail), ShadowToast.getTextOfLatestToast());
		// An empty name is refused before the password is looked at; then 7 characters are refused
		// and 8 go through, so the minimum length is 8.
		connect(unknown, "12345678");
		assertEquals(text(R.string.empty_wifiname), ShadowToast.getTextOfLatestToast());
		((EditText) unknown.findViewById(R.id.wifiNameText)).setText("HomeNet");
		connect(unknown, "1234567");
		assertEquals(text(R.string.empty_wifipwdlength), ShadowToast.getTextOfLatestToast());
		connect(unknown, "12345678");
		// Valid input reaches the device, which refuses it: the failure toast appears and step 5
		// is never started.
		assertTrue(Jobs.until(() -> text(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(Jobs.next());

		Activity step4 = Jobs.open(new Intent(fromSettings).putExtra("deviceId", "TT100002"));
		((EditText) step4.findViewById(R.id.wifiNameText)).setText("OpenNet");
		// An empty password is accepted for an open network only after a confirmation; declining
		// starts nothing, even 300 ms later, while accepting goes on to step 5 with the name.
		connect(step4, "");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.confirmonpwd), ((TextView) ask.findViewById(R.id.alert_msg)).getText().toString());
		ask.findViewById(R.id.alert_negative).performClick();
		Jobs.run(300);
		assertNull(Jobs.next());
		connect(step4, "");
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertEquals("OpenNet", Jobs.awaitNext().getStringExtra("modifyWiFiName"));
	}

	@Test
	public void wifiOffAndNoNetworksFromTheDeviceShowTheToastNotAnEmptyPicker() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		Activity step4 = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), DeviceAddSetp4Activity.class)
				.putExtra("deviceId", "TT199999").putExtra("APIP", 3).putExtra("connType", 3).putExtra("modifyWiFi", 1));
		Jobs.run(300);
		tapArrow(step4);
		assertEquals(text(R.string.scan_device_wifi_fail), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void stepFiveLeftWithBackPostsNothingWhenTheDeviceLinksLater() throws Exception {
		// Step 5 is started directly, as step 4 would start it for TT100002, and is left through
		// the title's back button after 1.2 s.
		ActivityController<DeviceAddSetp5Activity> step5 = Robolectric.buildActivity(DeviceAddSetp5Activity.class,
				new Intent().putExtra("deviceId", "TT100002").putExtra("modifyWiFi", 1).putExtra("modifyWiFiName", "Office"))
				.setup();
		Jobs.run(1200);
		step5.get().findViewById(R.id.title_left).performClick();
		// After full teardown the device links to "Office" through the SDK and 3 s pass; the
		// destroyed screen must give no toast and leave Commend.updateDeviceWiFi null.
		step5.pause().stop().destroy();
		DoyogAPI.getInstance().DoyogLibSetRouterWIFIInfo("TT100002", "Office", "office123");
		Jobs.run(3000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(Commend.updateDeviceWiFi);
	}

	@Test
	public void stepFiveCountsDownAndFailsWhenTheDeviceNeverLinks() throws Exception {
		// TT199999 never links, so only the countdown can end this screen.
		Activity step5 = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), DeviceAddSetp5Activity.class)
				.putExtra("deviceId", "TT199999").putExtra("modifyWiFi", 1).putExtra("modifyWiFiName", "HomeNet")
				.putExtra("APIP", 2));
		TextView time = (TextView) step5.findViewById(R.id.timeText);
		// The countdown starts at 80 and is shown as seconds with an "S" suffix; the regex waits
		// for a value from 70 to 79, for example "79S", to prove the timer ticks.
		assertTrue(Jobs.until(() -> time.getText().toString().matches("7\\dS"), 10000));
		// Stands for the rest of the 80 seconds.
		Field times = DeviceAddSetp5Activity.class.getDeclaredField("times");
		// Setting the private times counter to 1 by reflection ends the countdown soon instead of
		// after about 70 more seconds; the screen then finishes with the failure toast and leaves
		// both Commend fields unset.
		times.setAccessible(true);
		times.setInt(step5, 1);
		assertTrue(Jobs.until(step5::isFinishing, 10000));
		assertEquals(text(R.string.wifi_setting_fail), ShadowToast.getTextOfLatestToast());
		assertNull(Commend.updateDeviceWiFi);
		assertFalse(Commend.connetWiFiSuccess);
	}
}
