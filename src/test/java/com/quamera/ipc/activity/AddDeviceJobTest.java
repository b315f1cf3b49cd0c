/*
 * Drives the add-device flow under Robolectric from the device list's add button, through the QR
 * scanner or manual entry, to the bind tab. For an offline device the flow goes on through Wi-Fi
 * setup steps 2 to 5. Each test then checks the list, the static Commend state and the library's
 * records. setUp resets the Commend statics and makes the ringing folder before each test, because
 * these statics outlive any one activity. Screens are followed through the intents they start,
 * taken from Jobs.next and opened with Jobs.open.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.wheelpicker.WheelView;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobTest {

	@Before
	public void setUp() {
		// An id left in extistDeviceId would make binding it report device_already_add, as the
		// refusal test shows.
		Commend.extistDeviceId.clear();
		Commend.addDeviceId = null;
		Commend.addDeviceConnect = false;
		Commend.connetWiFiSuccess = false;
		Commend.updateDeviceWiFi = null;
		Commend.exitApp = false;
		// StartActivity makes the app's folders.
		new File(Utils.DEVICE_RINGING_PATH).mkdirs();
		Jobs.noWifiScan();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The device list with the bound TT100001 on it, as StartActivity opens it. */
	static ActivityController<MainActivity> deviceList() {
		DeviceInfo hall = new DeviceInfo();
		hall.setDeviceId("TT100001");
		hall.setDeviceAlias("Hall");
		hall.setOnLine(true);
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		list.add(hall);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("deviceList", list)).setup();
		// Tapping the title bar's right button starts the scanner; the returned controller lets
		// tests pause and resume the list around the flow.
		main.get().findViewById(R.id.device_title_bar).findViewById(R.id.title_right).performClick();
		return main;
	}

	/**
	 * Ids are read in adapter order, so index 0 is the top row.
	 */
	static ArrayList<String> rows(MainActivity main) {
		ListView lv = (ListView) main.findViewById(R.id.devicelistview);
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids.add(((DeviceInfo) lv.getAdapter().getItem(i)).getDeviceId());
		}
		return ids;
	}

	/** An NV21 camera frame showing the QR code of text. */
	static byte[] frame(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so a
		// 300x300 frame is 300*300*3/2 = 135000 bytes.
		byte[] nv21 = new byte[size * size * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			// The first size*size bytes are luma, read row by row with x = i % size and y = i /
			// size: 16 for dark modules and 235 for light ones. Every chroma byte is 128, which
			// gives a grey-scale image.
			nv21[i] = i < size * size ? (m.get(i % size, i / size) ? (byte) 16 : (byte) 235) : (byte) 128;
		}
		return nv21;
	}

	static void add(Activity tab, String id, String pwd) {
		((EditText) tab.findViewById(R.id.device_id_text)).setText(id);
		((EditText) tab.findViewById(R.id.device_pwd_text)).setText(pwd);
		tab.findViewById(R.id.addConfirm_btn).performClick();
	}

	@Test
	public void scannedOnlineDeviceIsBoundAndTopsTheList() throws Exception {
		ActivityController<MainActivity> main = deviceList();
		Intent scan = Jobs.next();
		assertEquals(ScanDeviceCodeActivity.class.getName(), scan.getComponent().getClassName());
		main.pause();
		ScanDeviceCodeActivity scanner = (ScanDeviceCodeActivity) Jobs.open(scan);

		// An all-zero frame holds no QR code, so decoding fails and the scanner stays open.
		assertFalse(scanner.decodeFrame(new byte[300 * 300 * 3 / 2], 300, 300));
		assertFalse(scanner.isFinishing());
		// The code is produced by the library from the id, so the scanner must accept what the
		// library encodes. A match finishes the scanner and opens the bind tab with the id filled
		// in.
		String code = DoyogAPI.getInstance().DoyogLibGetQRCodeOfAsciiString("TT100005");
		assertTrue(scanner.decodeFrame(frame(code, 300), 300, 300));
		assertTrue(scanner.isFinishing());

		Activity tab = Jobs.open(Jobs.next());
		assertTrue(tab instanceof DeviceAddTabActivity);
		assertEquals("TT100005", ((EditText) tab.findViewById(R.id.device_id_text)).getText().toString());
		add(tab, "TT100005", "135790");
		// Binding the online TT100005 with its password finishes the tab with the bind_success
		// toast and starts no further screen.
		assertTrue(Jobs.until(tab::isFinishing, 10000));
		assertEquals(text(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		assertNull(Jobs.next());

		main.resume();
		// On resume the new device is the first row, ahead of TT100001.
		assertEquals("TT100005", rows(main.get()).get(0));
		assertTrue(Commend.extistDeviceId.contains("TT100005"));
		// The library fills at most 50 items and returns how many, so only the first n entries are
		// checked.
		DoyogAPI.DevicePerItem[] items = new DoyogAPI.DevicePerItem[50];
		int n = DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(items);
		boolean bound = false;
		for (int i = 0; i < n; i++) {
			bound |= "TT100005".equals(items[i].deviceId);
		}
		assertTrue(bound);
	}

	@Test
	public void typedOfflineDeviceGoesThroughWifiSetupThenIsListed() throws Exception {
		ActivityController<MainActivity> main = deviceList();
		ScanDeviceCodeActivity scanner = (ScanDeviceCodeActivity) Jobs.open(Jobs.next());
		main.pause();
		scanner.findViewById(R.id.scan_input_btn).performClick();
		Intent tabIntent = Jobs.next();
		// Manual entry opens the tab without a deviceId extra, so the id field starts empty.
		assertFalse(tabIntent.hasExtra("deviceId"));
		Activity tab = Jobs.open(tabIntent);
		add(tab, "TT100004", "246810");

		// TT100004 is offline, so the bind does not finish the tab but leads on to the step 2
		// screen.
		Intent step2Intent = Jobs.awaitNext();
		assertEquals(DeviceAddSetp2Activity.class.getName(), step2Intent.getComponent().getClassName());
		Activity step2 = Jobs.open(step2Intent);
		step2.findViewById(R.id.lignt_on).performClick();
		// The lignt_on button starts a screen with APIP extra 2; the test then takes the lignt_off
		// route, which leads to step 3.
		assertEquals(2, Jobs.next().getIntExtra("APIP", 0));
		step2.findViewById(R.id.lignt_off).performClick();
		Activity step3 = Jobs.open(Jobs.next());
		step3.findViewById(R.id.resetBtn).performClick();
		Intent step4Intent = Jobs.next();
		// The password typed on the tab reaches step 4.
		assertEquals("246810", step4Intent.getStringExtra("devicePwd"));
		ActivityController<DeviceAddSetp4Activity> step4c = Robolectric.buildActivity(DeviceAddSetp4Activity.class,
				step4Intent).setup();
		DeviceAddSetp4Activity step4 = step4c.get();

		// The networks the device sees, picked on the wheel.
		Jobs.run(300);
		EditText name = (EditText) step4.findViewById(R.id.wifiNameText);
		long t = SystemClock.uptimeMillis();
		// The touch lands 2 pixels inside the field's right edge; the latest dialog after it is
		// taken as the network picker.
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, name.getWidth() - 2, 10, 0));
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.timeWheel)).setCurrentItem(1);
		picker.findViewById(R.id.btnConfirm).performClick();
		assertEquals("HomeNet-5G", name.getText().toString());
		((EditText) step4.findViewById(R.id.wifipasswordText)).setText("pass5678");
		step4.findViewById(R.id.connet_wifi).performClick();

		Intent step5Intent = Jobs.awaitNext();
		step4c.pause();
		assertEquals(1, step5Intent.getIntExtra("playRing", 0));
		File ring = new File(Utils.DEVICE_RINGING_PATH + "Ringing.wav");
		// Step 5 is asked to play the ring, so the ring file must already exist as a WAV, checked
		// by its RIFF header.
		assertEquals("RIFF", new String(Files.readAllBytes(ring.toPath()), 0, 4, "US-ASCII"));
		// ShadowMediaPlayer needs media info registered for the file's path, here a duration of
		// 2000 with no preparation delay, before the player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<DeviceAddSetp5Activity> step5 = Robolectric.buildActivity(DeviceAddSetp5Activity.class,
				step5Intent).setup();
		MediaPlayer player = step5.get().mediaPlayer;
		assertTrue(player.isPlaying());
		// Step 5 finishes itself with the wifi_setting_success toast, and pausing it must stop the
		// player.
		assertTrue(Jobs.until(step5.get()::isFinishing, 10000));
		assertEquals(text(R.string.wifi_setting_success), ShadowToast.getTextOfLatestToast());
		step5.pause();
		assertFalse(player.isPlaying());

		// The setup screens close as they come back, and the list shows the device.
		step4c.resume();
		// Step 4 finishes when it comes back after a successful setup, so the user returns to the
		// list.
		assertTrue(step4.isFinishing());
		main.resume();
		assertTrue(rows(main.get()).contains("TT100004"));
		DoyogAPI.DeviceWIFIInfo[] nets = new DoyogAPI.DeviceWIFIInfo[30];
		DoyogAPI.getInstance().DoyogLibGetRouterWIFIInfo("TT100004", nets);
		// The library keeps the chosen network as the device's first router entry.
		assertEquals("HomeNet-5G", nets[0].SSID);
	}

	@Test
	public void bindingRefusesEmptyFieldsListedIdsAndWrongPasswords() throws Exception {
		Activity tab = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), DeviceAddTabActivity.class));
		// A password of only spaces counts as empty.
		add(tab, "TT100005", "  ");
		assertEquals(text(R.string.idpwdisempty), ShadowToast.getTextOfLatestToast());
		// With TT100001 already listed, a second bind of it is refused with device_already_add.
		Commend.extistDeviceId.add("TT100001");
		add(tab, "TT100001", "123456");
		assertEquals(text(R.string.device_already_add), ShadowToast.getTextOfLatestToast());
		// A wrong password and an unknown id are refused by the bind itself, each with its own
		// toast. The tab stays open, nothing starts, and Commend.addDeviceId stays null.
		add(tab, "TT100005", "000000");
		assertTrue(Jobs.until(() -> text(R.string.add_pwd_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
		add(tab, "TT109999", "135790");
		assertTrue(Jobs.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith(text(R.string.bind_fail)), 10000));
		assertFalse(tab.isFinishing());
		assertNull(Jobs.next());
		assertNull(Commend.addDeviceId);
	}
}
