/*
 * Drives four device screens in Robolectric against the DoyogAPI singleton: the memory card
 * screen, the password change screen, the AP settings screen and the record list. Each test builds
 * an activity with a deviceId extra, presses its views, waits for the loading dialog through
 * DeviceSettingJobTest.loaded, then checks both the screen and the device state read back through
 * DoyogLibQueryCurrentSetting, DoyogLibGetAllFiles or DoyogLibBindDevice. The tests expect
 * TT100001 to answer, TT100002 to stay silent and TT100003 to report an unusable card. Record
 * mode, password, work light and files changed here stay on the singleton's devices.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.FileGridViewEntity;
import com.quamera.ipc.bean.FileListViewEntity;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card screen, the device password, the AP device screen and the record query screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCardAndPasswordJobTest {
	/**
	 * The singleton the tests read device state back from after a screen has sent its changes.
	 */
	final DoyogAPI api = DoyogAPI.getInstance();

	/**
	 * setup() runs the whole create-start-resume sequence before returning, but any settings load
	 * is still running, so callers wrap screens that load in loaded().
	 */
	static <T extends Activity> T open(Class<T> cls, String id) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("deviceId", id)).setup().get();
	}

	/** The card screen as DeviceIPSettingActivity opens it (sizes as Long extras, the record mode's label). */
	static DeviceSDcardActivity card(String id, long total, long free) {
		// Boxing the sizes makes them Long extras, so the screen reads them as longs, the same
		// type getLongExtra("freeR") checks in the AP test.
		return Robolectric.buildActivity(DeviceSDcardActivity.class, new Intent().putExtra("deviceId", id)
				.putExtra("totalR", Long.valueOf(total)).putExtra("freeR", Long.valueOf(free))
				.putExtra("curRecMode", "Continuous recording")).setup().get();
	}

	/** Taps the record mode item and the sheet's item (1 or 2). */
	static void recMode(Activity s, int which) {
		s.findViewById(R.id.device_recordmode_layout).performClick();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
		// Only the odd children are items: which 1 taps child 1, which 2 taps child 3.
		items.getChildAt(2 * which - 1).performClick();
	}

	int recModeOf(String id) {
		CurSettingValue v = new CurSettingValue();
		// The query's return code is not checked here, so a failed query returns whatever rec_mode
		// the fresh object holds.
		api.DoyogLibQueryCurrentSetting(v, id);
		return v.rec_mode;
	}

	@Test
	public void cardScreenShowsSpaceFormatsAndSetsTheRecordingMode() {
		// Sizes are shown in whole megabytes by integer division: CARD is 8 GiB, shown as 8192M,
		// and FREE1 is 1,440,000 bytes less, 8190.6 MiB, shown as 8190M.
		DeviceSDcardActivity s = card("TT100001", CARD, FREE1);
		assertEquals(CARD / 1024 / 1024 + "M", text(s, R.id.sdcard_full_text));
		assertEquals(FREE1 / 1024 / 1024 + "M", text(s, R.id.sdcard_free_text));
		assertEquals("Continuous recording", text(s, R.id.device_recordmode_text));

		recMode(s, 1); // the mode shown: nothing is sent
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Item 2 differs from the shown mode, so this press sends it and opens the loading dialog
		// that loaded() waits on.
		recMode(s, 2);
		loaded(s);
		assertEquals("Alarm recording", text(s, R.id.device_recordmode_text));
		// The change is also written into DeviceIPSettingActivity's static curRecMode, which the
		// settings screen keeps between screens.
		assertEquals("Alarm recording", DeviceIPSettingActivity.curRecMode);
		// Item 2 of the sheet maps to rec_mode 2 on the device.
		assertEquals(2, recModeOf("TT100001"));

		confirm(s, R.id.sdcardFormat_btn);
		assertEquals(s.getString(R.string.sccard_format_success), ShadowToast.getTextOfLatestToast());
		// Formatting empties the card; the free space is then refreshed off the UI thread, so its
		// text is polled for up to 5000 ms until it equals the full size.
		assertEquals(0, api.DoyogLibGetAllFiles(null, null, 1, new FileItem[10], "TT100001"));
		assertTrue(Jobs.until(() -> text(s, R.id.sdcard_free_text).equals(CARD / 1024 / 1024 + "M"), 5000));
	}

	@Test
	public void cardScreenReportsADeviceThatDoesNotAnswer() {
		// TT100002 does not answer, so both the format and the mode change fail.
		DeviceSDcardActivity s = card("TT100002", CARD, CARD);
		confirm(s, R.id.sdcardFormat_btn);
		assertEquals(s.getString(R.string.sccard_format_fail), ShadowToast.getTextOfLatestToast());
		recMode(s, 2);
		loaded(s);
		assertEquals(s.getString(R.string.modify_fail), ShadowToast.getTextOfLatestToast());
		// A refused mode change leaves the previous label in place.
		assertEquals("Continuous recording", text(s, R.id.device_recordmode_text));
	}

	/**
	 * Fills the three fields and presses confirm without waiting; callers add loaded() only when a
	 * request goes to the device.
	 */
	static void password(Activity s, String old, String pwd, String again) {
		((EditText) s.findViewById(R.id.oldpwd_text)).setText(old);
		((EditText) s.findViewById(R.id.newpwd_text)).setText(pwd);
		((EditText) s.findViewById(R.id.confrimpwd_text)).setText(again);
		s.findViewById(R.id.addConfirm_btn).performClick();
	}

	@Test
	public void changesTheDevicePasswordAndRefusesBadInput() {
		DeviceModifyPwdActivity s = open(DeviceModifyPwdActivity.class, "TT100001");
		// Each row is old, new, repeat and the name of the string resource the toast should show:
		// an empty new password, a repeat that differs, and a 21-character password, so the length
		// limit lies below 21.
		String[][] refused = {{"123456", "", "654321", "pwdnotemtpy"}, {"123456", "654321", "654322", "nottheasme"},
				{"123456", "123456789012345678901", "123456789012345678901", "maxlengpwd"}};
		for (String[] r : refused) {
			password(s, r[0], r[1], r[2]);
			// getIdentifier finds the expected string resource by its name at run time.
			assertEquals(s.getString(s.getResources().getIdentifier(r[3], "string", s.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// No dialog was ever opened, so none of the refused inputs reached the device.
		assertNull(ShadowDialog.getLatestDialog()); // nothing sent
		// A wrong old password does reach the device, which refuses it; the screen stays open for
		// another try.
		password(s, "111111", "654321", "654321");
		loaded(s);
		assertEquals(s.getString(R.string.oldpwderror), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());

		password(s, "123456", "654321", "654321");
		loaded(s);
		assertEquals(s.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		// Binding with the new password succeeding proves the device stored it.
		assertEquals(1, api.DoyogLibBindDevice("NEW", "TT100001", "654321"));

		// An unknown device gives setting_fail, not oldpwderror.
		s = open(DeviceModifyPwdActivity.class, "TT999999"); // no such device
		password(s, "1", "2", "2");
		loaded(s);
		assertEquals(s.getString(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apDeviceScreenShowsVersionCardAndWorkLight() throws Exception {
		DeviceAPSettingActivity s = loaded(open(DeviceAPSettingActivity.class, "TT100001"));
		assertEquals("V1.0.2", text(s, R.id.device_version_text));
		// Unlike the IP settings screen's "Free: " prefix, this screen puts its own fixed prefix
		// before the free size.
		assertEquals("剩余:" + FREE1 / 1024 / 1024 + "M", text(s, R.id.device_sdcard_text));
		assertTrue(checked(s, R.id.switch_worklignt));
		labelled(s, R.id.switch_worklignt);
		s.findViewById(R.id.switch_worklignt).performClick();
		CurSettingValue v = new CurSettingValue();
		// The press is sent off the UI thread, so the test polls until the query succeeds and the
		// light reads 0.
		assertTrue(Jobs.until(() -> api.DoyogLibQueryCurrentSetting(v, "TT100001") == 1 && v.WorkLight_OnOff == 0, 10000));
		api.DoyogLibQueryCurrentSetting(v, "TT100001");
		assertEquals(0, v.WorkLight_OnOff);
		// A fresh screen loads the light as off, so its first press turns it on.
		s = loaded(open(DeviceAPSettingActivity.class, "TT100001")); // loaded off: the first press is sent
		s.findViewById(R.id.switch_worklignt).performClick();
		assertTrue(Jobs.until(() -> api.DoyogLibQueryCurrentSetting(v, "TT100001") == 1 && v.WorkLight_OnOff == 1, 10000));
		api.DoyogLibQueryCurrentSetting(v, "TT100001");
		assertEquals(1, v.WorkLight_OnOff);

		s.findViewById(R.id.device_sdcard_layout).performClick();
		// The card item starts the card screen with the loaded free size as a Long extra; its full
		// size shows on the opened screen.
		Intent next = Jobs.next();
		assertEquals(FREE1, next.getLongExtra("freeR", 0));
		Activity card = Jobs.open(next);
		assertEquals(CARD / 1024 / 1024 + "M", text(card, R.id.sdcard_full_text));
		assertEquals("Continuous recording", text(card, R.id.device_recordmode_text));
		recMode(card, 2);
		loaded(card);
		assertEquals(2, recModeOf("TT100001"));

		// TT100003 reports an unusable card, so the item shows a notice instead of a size and
		// starts nothing.
		s = loaded(open(DeviceAPSettingActivity.class, "TT100003")); // unusable card: the item opens nothing
		assertEquals("Memory card unavailable", text(s, R.id.device_sdcard_text));
		s.findViewById(R.id.device_sdcard_layout).performClick();
		assertNull(Jobs.next());
		s = loaded(open(DeviceAPSettingActivity.class, "TT100002"));
		assertEquals(s.getString(R.string.getSettingInfo_fail), ShadowToast.getTextOfLatestToast());

		// t is an effectively final alias the lambda below can capture, since s is reassigned.
		DeviceAPSettingActivity t = s = loaded(open(DeviceAPSettingActivity.class, "TT100001"));
		api.DoyogLibRebootDevice("TT100001"); // offline for a while: the press is refused and set back
		s.findViewById(R.id.switch_worklignt).performClick();
		// The switch was on; the press turns it off at once, and the refusal sets it back on
		// later.
		assertFalse(checked(s, R.id.switch_worklignt));
		assertTrue(Jobs.until(() -> checked(t, R.id.switch_worklignt), 10000));
		assertEquals(s.getString(R.string.operator_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordQueryScreenListsTheCardFilesByDay() {
		FileItem[] items = new FileItem[10];
		// The card holds four recordings; items[0] is then recorded in the download table as
		// already on the phone.
		assertEquals(4, api.DoyogLibGetAllFiles(null, null, 1, items, "TT100001"));
		new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert(items[0].filename, "");
		DeviceFileActivity s = loaded(open(DeviceFileActivity.class, "TT100001"));
		ListView days = (ListView) s.findViewById(R.id.fileListview);
		// The four files are grouped into three day rows; each file's name starts with its row's
		// yyyyMMdd date.
		assertEquals(3, days.getAdapter().getCount());
		int files = 0;
		for (int i = 0; i < 3; i++) {
			FileListViewEntity day = (FileListViewEntity) days.getAdapter().getItem(i);
			for (FileGridViewEntity f : day.getGridviewdatas()) {
				assertEquals(day.getDate(), f.getFilename().substring(0, 8));
				// Only the file entered in the download table gets a local path, LOCAL_DATA_PATH
				// plus its name.
				assertEquals(f.getFilename().equals(items[0].filename) ? Utils.LOCAL_DATA_PATH + f.getFilename() : null,
						f.getFileLocalPath());
				files++;
			}
		}
		assertEquals(4, files);
		// Row 2, the newest day, holds two files, and items[0] is its first cell.
		GridView newest = (GridView) days.getAdapter().getView(2, null, days).findViewById(R.id.GridView1);
		assertEquals(2, newest.getAdapter().getCount());
		View cell = newest.getAdapter().getView(0, null, newest);
		assertEquals(View.GONE, cell.findViewById(R.id.progressView).getVisibility()); // downloaded
		// With names laid out as "yyyyMMdd_HHmmss.mp4", characters 9 to 14 are the time; "143005"
		// is shown as "14:30:05".
		String time = items[0].filename.substring(9, 15); // "yyyyMMdd_HHmmss.mp4"
		assertEquals(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4), ((TextView) cell.findViewById(R.id.fileNameText)).getText().toString());
		newest.performItemClick(cell, 0, 0); // the downloaded recording plays from the phone
		Intent player = Jobs.next();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Uri.fromFile(new File(Utils.LOCAL_DATA_PATH + items[0].filename)), player.getData());
		assertEquals("video/*", player.getType());

		// A device that does not answer gives getfile_fail while the screen stays open.
		s = loaded(open(DeviceFileActivity.class, "TT100002")); // the device does not answer
		assertEquals(s.getString(R.string.getfile_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
	}
}
