/*
 * Tests the online device settings screen, DeviceIPSettingActivity, and holds the static helpers
 * and card sizes the two other settings test classes import. Before each test, openList() builds
 * MainActivity with three devices and waits for its rows; settings() then opens the screen as
 * MainActivity does and keeps the request in opened, which back() uses to hand the screen's result
 * to MainActivity. rows() renders the list as one string to compare, and device() and reached()
 * read the device state back from the singleton to confirm that presses arrived.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The online device's settings (DeviceIPSettingActivity), opened from the device list or the AP player. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingJobTest {
	/**
	 * The L keeps the shift in long: 8 << 30 as int would overflow to 0. CARD is 8,589,934,592
	 * bytes, shown as 8192M; FREE1 removes 90 × 16000 = 1,440,000 bytes, shown as 8190M.
	 */
	static final long CARD = 8L << 30, FREE1 = CARD - 90 * 16000; // TT100001's card: 90 s of recordings
	final DoyogAPI api = DoyogAPI.getInstance();
	/**
	 * Kept so tests can pause and resume MainActivity to make it refresh its rows.
	 */
	ActivityController<MainActivity> mainCtl;
	MainActivity main;
	Intent opened;

	/** The device list as StartActivity hands it over (TT100001 and TT100003 online, TT100002 offline), refreshed. */
	@Before
	public void openList() {
		// Static state the screens read is set here, before MainActivity is built.
		Utils.isBackRunning = false;
		Utils.CUR_MODE = 2;
		Commend.renameDevice.clear();
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (String[] d : new String[][] {{"TT100001", "Hall"}, {"TT100003", "Garage"}, {"TT100002", "Garden"}}) {
			DeviceInfo info = new DeviceInfo();
			info.setDeviceId(d[0]);
			info.setDeviceAlias(d[1]);
			// Only TT100002 is marked offline.
			info.setOnLine(!d[0].equals("TT100002"));
			list.add(info);
		}
		mainCtl = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deviceList", list)).setup();
		main = mainCtl.get();
		Jobs.noWifiScan();
		// Waits for the three rows in this order and for the title bar's progress to disappear.
		assertTrue(Jobs.until(() -> rows().equals("Hall(TT100001);Garage(TT100003);Garden(TT100002) offline;")
				&& main.findViewById(R.id.device_title_bar).findViewById(R.id.title_progress).getVisibility() == View.GONE, 10000));
	}

	/** The list's rows: name, and " offline" where the row says so. */
	String rows() {
		ListView lv = (ListView) main.findViewById(R.id.devicelistview);
		StringBuilder sb = new StringBuilder();
		// A missing list view gives an empty string; each row is built fresh by getView with no
		// view to reuse.
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.device_name)).getText())
					.append(row.findViewById(R.id.offLineText).getVisibility() == View.VISIBLE ? " offline;" : ";");
		}
		return sb.toString();
	}

	/** Opens the settings as MainActivity does (startActivityForResult, SETTING_CODE) and waits for them to load. */
	DeviceIPSettingActivity settings(String id, String alias) throws Exception {
		main.startActivityForResult(new Intent(main, DeviceIPSettingActivity.class).putExtra("deviceId", id)
				.putExtra("deviceAlias", alias), MainActivity.SETTING_CODE);
		// The intent MainActivity started; back() needs it to deliver the result.
		opened = Jobs.next();
		return loaded(Jobs.open(opened));
	}

	static <T extends Activity> T loaded(Activity a) {
		// Takes whatever dialog is latest when called, so it must be called after the action that
		// opens the loading dialog, and some dialog must have been shown.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(Jobs.until(() -> !loading.isShowing(), 10000));
		// The unchecked cast lets callers assign the result to any activity type; a wrong type
		// fails at that assignment.
		@SuppressWarnings("unchecked") T t = (T) a;
		return t;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the name item, types the name into the dialog, confirms and waits for the loading dialog to close. */
	static void rename(Activity a, String name) {
		a.findViewById(R.id.device_name_layout).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.alert_edit_msg)).setText(name);
		edit.findViewById(R.id.alert_edit_positive).performClick();
		loaded(a);
	}

	static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/** The switches show their labels beside their 50dp tracks: each is laid out wide enough for both. */
	static void labelled(Activity a, int... ids) {
		for (int id : ids) {
			CompoundButton b = (CompoundButton) a.findViewById(id);
			// Example: at density 2 with a 100 px label, the switch must be at least 200 px wide.
			assertTrue(b.getWidth() >= 50 * a.getResources().getDisplayMetrics().density
					+ b.getPaint().measureText(b.getText().toString()));
		}
	}

	/** Taps a view, then the positive button of the dialog that opens, and waits for the loading dialog to close. */
	static void confirm(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		loaded(a);
	}

	CurSettingValue device(String id) {
		CurSettingValue v = new CurSettingValue();
		// Asserting the query returns 1 makes any failed query inside reached() an assertion
		// error.
		assertEquals(1, api.DoyogLibQueryCurrentSetting(v, id));
		return v;
	}

	/** Whether the device comes to these work light, motion and cloud states (switch presses are sent off the UI thread). */
	boolean reached(String id, int light, int motion, int cloud) {
		return Jobs.until(() -> {
			CurSettingValue v = device(id);
			return v.WorkLight_OnOff == light && v.motiondetect == motion && v.cloud_OnOff == cloud;
		}, 10000);
	}

	/** The screen's result handed to MainActivity.onActivityResult, as the system does when it closes. */
	void back(Activity s, int code) {
		// Waits for the screen to finish, checks its result code, then feeds the result to
		// MainActivity and runs 100 ms of pending work so the list updates.
		assertTrue(Jobs.until(s::isFinishing, 10000));
		assertEquals(code, shadowOf(s).getResultCode());
		shadowOf(main).receiveResult(opened, code, shadowOf(s).getResultIntent());
		Jobs.run(100);
	}

	@Test
	public void loadsTheSettingsAndSendsSwitchesAndFlip() throws Exception {
		DeviceIPSettingActivity s = settings("TT100001", "Hall");
		assertEquals("Hall", text(s, R.id.device_name_text));
		assertEquals("V1.0.2", text(s, R.id.device_version_text));
		assertEquals("Free: " + FREE1 / 1024 / 1024 + "M", text(s, R.id.device_sdcard_text));
		assertEquals("HomeNet", text(s, R.id.device_wifi_text));
		// Shown while a newer firmware than V1.0.2 is on offer; the update test finds it gone
		// after updating.
		assertEquals(View.VISIBLE, s.findViewById(R.id.redcicle).getVisibility());
		assertTrue(checked(s, R.id.switch_worklignt) && !checked(s, R.id.switch_activecheck) && checked(s, R.id.switch_opeanCloud));
		assertEquals("Indicator light", text(s, R.id.switch_worklignt));
		labelled(s, R.id.switch_worklignt, R.id.switch_activecheck, R.id.switch_opeanCloud);

		s.findViewById(R.id.switch_worklignt).performClick();
		s.findViewById(R.id.switch_activecheck).performClick();
		s.findViewById(R.id.switch_opeanCloud).performClick();
		// Each switch is flipped from its loaded state: light 1 to 0, motion 0 to 1, cloud 1 to 0.
		assertTrue(reached("TT100001", 0, 1, 0));
		CurSettingValue v = device("TT100001");
		assertEquals(0, v.WorkLight_OnOff);
		assertEquals(1, v.motiondetect);
		assertEquals(0, v.cloud_OnOff);

		// Each press toggles the flip: rotate_OnOff 3 is "Flipped 180°", 1 is "Not flipped".
		s.findViewById(R.id.device_slip_layout).performClick();
		loaded(s);
		assertEquals("Flipped 180°", text(s, R.id.device_slip_text));
		assertEquals(3, device("TT100001").rotate_OnOff);
		s.findViewById(R.id.device_slip_layout).performClick();
		loaded(s);
		assertEquals("Not flipped", text(s, R.id.device_slip_text));
		assertEquals(1, device("TT100001").rotate_OnOff);
	}

	@Test
	public void renameRestartAndUnbindReachTheList() throws Exception {
		DeviceIPSettingActivity s = settings("TT100001", "Hall");
		rename(s, "Kitchen");
		assertEquals("Kitchen", text(s, R.id.device_name_text));
		s.finish();
		mainCtl.pause().resume();
		assertTrue(Jobs.until(() -> rows().equals("Kitchen(TT100001);Garage(TT100003);Garden(TT100002) offline;"), 10000));

		s = settings("TT100001", "Kitchen");
		confirm(s, R.id.device_restart_layout);
		// After a restart the device's row shows offline and moves after the online ones.
		back(s, MainActivity.DEVICE_RESTART_RESULT);
		assertEquals("Garage(TT100003);Kitchen(TT100001) offline;Garden(TT100002) offline;", rows());

		s = settings("TT100003", "Garage");
		confirm(s, R.id.device_unbind_layout);
		back(s, MainActivity.DEVICE_UNBIND_RESULT);
		assertEquals("Kitchen(TT100001) offline;Garden(TT100002) offline;", rows());
		// The SDK's own device records must no longer hold TT100003 and must carry the new alias
		// for TT100001.
		DoyogAPI.DevicePerItem[] items = new DoyogAPI.DevicePerItem[10];
		for (int i = api.DoyogLibGetAllDeviceItem(items) - 1; i >= 0; i--) {
			assertFalse(items[i].deviceId.equals("TT100003"));
			assertTrue(!items[i].deviceId.equals("TT100001") || items[i].deviceAlias.equals("Kitchen"));
		}
	}

	@Test
	public void updatesFirmwareOnlyWhenNewerAndResetsTheDevice() throws Exception {
		DeviceIPSettingActivity s = settings("TT100001", "Hall");
		confirm(s, R.id.device_version_layout);
		// The update goes through: the dialog reports it and the version becomes V1.0.3.
		assertEquals(s.getString(R.string.device_update_ing), text(ShadowDialog.getLatestDialog(), R.id.alert_msg));
		assertEquals("V1.0.3", api.DoyogLibGetDeviceVersion("TT100001"));

		s = settings("TT100001", "Hall");
		assertEquals(View.GONE, s.findViewById(R.id.redcicle).getVisibility());
		Dialog loading = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.device_version_layout).performClick();
		assertEquals(s.getString(R.string.device_new_now), ShadowToast.getTextOfLatestToast());
		// Already up to date, the press only toasts device_new_now and opens no loading dialog.
		assertTrue(loading == ShadowDialog.getLatestDialog());

		s.findViewById(R.id.switch_worklignt).performClick();
		assertTrue(reached("TT100001", 0, 0, 1));
		assertEquals(0, device("TT100001").WorkLight_OnOff);
		confirm(s, R.id.device_reset_layout);
		// The reset restores the work light to 1.
		assertEquals(s.getString(R.string.device_reset_success), text(ShadowDialog.getLatestDialog(), R.id.alert_msg));
		assertEquals(1, device("TT100001").WorkLight_OnOff);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void opensTheDeviceScreensAndTheApPlayerHidesAccountItems() throws Exception {
		DeviceIPSettingActivity s = settings("TT100001", "Hall");
		// Parallel arrays: each item and the screen it must start.
		int[] items = {R.id.device_modifypwd_layout, R.id.video_card_layout, R.id.device_cloudsave_layout,
				R.id.device_wifi_layout, R.id.device_sdcard_layout};
		Class<?>[] screens = {DeviceModifyPwdActivity.class, DeviceQrcodeActivity.class, PlayerCloundActivity.class,
				DeviceAddSetp4Activity.class, DeviceSDcardActivity.class};
		for (int i = 0; i < items.length; i++) {
			s.findViewById(items[i]).performClick();
			Intent next = Jobs.next();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("TT100001", next.getStringExtra("deviceId"));
			if (items[i] == R.id.device_wifi_layout) {
				// The online screen's wifi item passes APIP 3 with modifyWiFi 1; the AP player
				// path below passes APIP 1 without modifyWiFi.
				assertEquals(3, next.getIntExtra("APIP", 0));
				assertEquals(1, next.getIntExtra("modifyWiFi", 0));
			}
			if (items[i] == R.id.device_sdcard_layout) {
				assertEquals(FREE1, next.getLongExtra("freeR", 0));
				assertEquals("Continuous recording", next.getStringExtra("curRecMode"));
			}
			assertFalse(Jobs.open(next).isFinishing());
		}

		s = settings("TT100003", "Garage"); // its card is unusable: the card item opens nothing
		assertEquals("Memory card unavailable", text(s, R.id.device_sdcard_text));
		s.findViewById(R.id.device_sdcard_layout).performClick();
		assertNull(Jobs.next());

		// The AP player's settings button: startActivity with isApSetting=1
		s = loaded(Robolectric.buildActivity(DeviceIPSettingActivity.class, new Intent().putExtra("deviceId", "TT100001")
				.putExtra("isApSetting", 1).putExtra("deviceAlias", "Hall")).setup().get());
		for (int id : new int[] {R.id.device_modifypwd_layout, R.id.device_unbind_layout, R.id.deviceSetting_layout6,
				R.id.deviceSetting_layout1, R.id.device_reset_layout}) {
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.device_name_layout).performClick();
		s.findViewById(R.id.device_version_layout).performClick();
		assertTrue(loading == ShadowDialog.getLatestDialog());
		s.findViewById(R.id.device_wifi_layout).performClick();
		Intent wifi = Jobs.next();
		assertEquals(1, wifi.getIntExtra("APIP", 0));
		assertFalse(wifi.hasExtra("modifyWiFi"));
	}

	@Test
	public void failuresAreReported() throws Exception {
		DeviceIPSettingActivity s = settings("TT100002", "Garden"); // offline
		assertEquals(s.getString(R.string.getSettingInfo_fail), ShadowToast.getTextOfLatestToast());

		DeviceIPSettingActivity t = s = settings("TT100001", "Hall");
		api.DoyogLibRebootDevice("TT100001"); // offline for a while: the switches are refused and set back
		// Counted so the test can see that exactly two toasts follow, one per press.
		int toasts = ShadowToast.shownToastCount();
		s.findViewById(R.id.switch_opeanCloud).performClick();
		s.findViewById(R.id.switch_worklignt).performClick();
		// The cloud switch was on; the press turns it off at once and the refusal sets it back on
		// later.
		assertFalse(checked(s, R.id.switch_opeanCloud)); // the press returns before the device answers
		assertTrue(Jobs.until(() -> checked(t, R.id.switch_opeanCloud) && checked(t, R.id.switch_worklignt), 10000));
		assertEquals(s.getString(R.string.operator_fail), ShadowToast.getTextOfLatestToast());
		Jobs.run(200);
		// After a further 200 ms still only two new toasts, so setting the switches back sent no
		// new requests.
		assertEquals(toasts + 2, ShadowToast.shownToastCount()); // setting them back sends nothing
		assertTrue(checked(s, R.id.switch_opeanCloud));
		confirm(s, R.id.device_restart_layout);
		assertEquals(s.getString(R.string.operator_fail), ShadowToast.getTextOfLatestToast());
		// A failed restart keeps the screen open and returns no result.
		assertFalse(s.isFinishing());
	}
}
