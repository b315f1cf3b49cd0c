/*
 * Tests DeviceOffLineSettingActivity, the settings screen for a device the list shows offline,
 * reusing a DeviceSettingJobTest instance for the device list, its helpers and its device checks.
 * The first test calls list.openList() itself, because that class's @Before only runs when JUnit
 * runs that class; it then opens the screen from the offline row, so list.opened holds the request
 * that list.back later hands to MainActivity. The second test builds the screen directly for
 * TT100001, which answers, and checks that its settings and switches reach the device.
 */
package com.quamera.ipc.activity;

import static com.quamera.ipc.activity.DeviceSettingJobTest.CARD;
import static com.quamera.ipc.activity.DeviceSettingJobTest.FREE1;
import static com.quamera.ipc.activity.DeviceSettingJobTest.checked;
import static com.quamera.ipc.activity.DeviceSettingJobTest.confirm;
import static com.quamera.ipc.activity.DeviceSettingJobTest.labelled;
import static com.quamera.ipc.activity.DeviceSettingJobTest.loaded;
import static com.quamera.ipc.activity.DeviceSettingJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quamera.ipc.Jobs;
import com.quamera.ttcam.R;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings of a device the list shows offline (DeviceOffLineSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceOffLineSettingJobTest {
	/**
	 * A plain instance: its main, mainCtl and opened fields stay null until openList() and
	 * openFromList() set them.
	 */
	final DeviceSettingJobTest list = new DeviceSettingJobTest();

	/** The settings button of the list's offline row (TT100002, the last one). */
	DeviceOffLineSettingActivity openFromList() throws Exception {
		// Needs list.openList() first; row 2 is the third row, the offline TT100002.
		ListView lv = (ListView) list.main.findViewById(R.id.devicelistview);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.device_settingBtn).performClick();
		// Kept in list.opened so list.back() can return the screen's result against this same
		// request.
		list.opened = Jobs.next();
		assertEquals("TT100002", list.opened.getStringExtra("deviceId"));
		return loaded(Jobs.open(list.opened));
	}

	@Test
	public void renamesFormatsOpensScreensAndUnbindsAnOfflineDevice() throws Exception {
		list.openList();
		DeviceOffLineSettingActivity s = openFromList();
		assertEquals(s.getString(R.string.getSettingInfo_fail), ShadowToast.getTextOfLatestToast());
		// With nothing loaded the switch starts off; the press turns it on and the refusal turns
		// it off again.
		s.findViewById(R.id.switch_worklignt).performClick(); // nothing loaded: the first press is sent, refused and set back
		assertTrue(checked(s, R.id.switch_worklignt));
		DeviceOffLineSettingActivity t = s;
		assertTrue(Jobs.until(() -> !checked(t, R.id.switch_worklignt), 10000));
		assertEquals(s.getString(R.string.operator_fail), ShadowToast.getTextOfLatestToast());

		// Renaming works although the device does not answer, and the new name shows at once.
		DeviceSettingJobTest.rename(s, "Shed");
		assertEquals("Shed", text(s, R.id.device_name_text));

		confirm(s, R.id.device_sdcard_layout); // the device does not answer
		assertEquals(s.getString(R.string.sccard_format_fail), ShadowToast.getTextOfLatestToast());

		// Parallel arrays: each item and the screen it must start, always with the device id.
		int[] items = {R.id.video_card_layout, R.id.device_cloudsave_layout, R.id.device_wifi_layout};
		Class<?>[] screens = {DeviceQrcodeActivity.class, PlayerCloundActivity.class, DeviceAddSetp4Activity.class};
		for (int i = 0; i < items.length; i++) {
			s.findViewById(items[i]).performClick();
			Intent next = Jobs.next();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("TT100002", next.getStringExtra("deviceId"));
			if (i == 2) {
				// Here the wifi item passes APIP 2 and connType 1, where the online settings
				// screen passes APIP 3 and modifyWiFi.
				assertEquals(2, next.getIntExtra("APIP", 0));
				assertEquals(1, next.getIntExtra("connType", 0));
			}
			assertFalse(Jobs.open(next).isFinishing());
		}

		s.finish();
		// Pausing and resuming MainActivity makes it rebuild its rows; the renamed device keeps
		// its place and its offline mark.
		list.mainCtl.pause().resume();
		assertTrue(Jobs.until(() -> list.rows().equals("Hall(TT100001);Garage(TT100003);Shed(TT100002) offline;"), 10000));
		s = openFromList();
		confirm(s, R.id.device_unbind_layout);
		// Unbinding returns DEVICE_UNBIND_RESULT, and MainActivity drops the row.
		list.back(s, MainActivity.DEVICE_UNBIND_RESULT);
		assertEquals("Hall(TT100001);Garage(TT100003);", list.rows());
	}

	/** A device the list still shows offline but that answers: its settings load and its switches reach it. */
	@Test
	public void loadsSettingsOfAnAnsweringDeviceAndSendsItsSwitches() throws Exception {
		// Built directly, without the list, for a device that answers even though the screen is
		// meant for offline ones.
		DeviceOffLineSettingActivity s = loaded(Robolectric.buildActivity(DeviceOffLineSettingActivity.class,
				new Intent().putExtra("deviceId", "TT100001").putExtra("deviceAlias", "Hall")).setup().get());
		assertEquals("V1.0.2", text(s, R.id.device_version_text));
		assertEquals("剩余:" + FREE1 / 1024 / 1024 + "M", text(s, R.id.device_sdcard_text));
		assertEquals("HomeNet", text(s, R.id.device_wifi_text));
		assertTrue(checked(s, R.id.switch_worklignt) && !checked(s, R.id.switch_activecheck) && checked(s, R.id.switch_opeanCloud));
		labelled(s, R.id.switch_worklignt, R.id.switch_activecheck, R.id.switch_opeanCloud);

		s.findViewById(R.id.switch_worklignt).performClick();
		s.findViewById(R.id.switch_activecheck).performClick(); // loaded off: the first press is sent
		s.findViewById(R.id.switch_opeanCloud).performClick();
		// Each switch lands opposite to its loaded state: light 0, motion 1, cloud 0.
		assertTrue(list.reached("TT100001", 0, 1, 0));
		CurSettingValue v = list.device("TT100001");
		assertEquals(0, v.WorkLight_OnOff);
		assertEquals(1, v.motiondetect);
		assertEquals(0, v.cloud_OnOff);

		// On this screen the card item itself asks to format; afterwards the free size equals the
		// whole card and no files remain.
		confirm(s, R.id.device_sdcard_layout);
		assertEquals(s.getString(R.string.sccard_format_success), ShadowToast.getTextOfLatestToast());
		assertEquals("剩余:" + CARD / 1024 / 1024 + "M", text(s, R.id.device_sdcard_text));
		assertEquals(0, list.api.DoyogLibGetAllFiles(null, null, 1, new FileItem[10], "TT100001"));
	}
}
