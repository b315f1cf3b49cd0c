/*
 * Tests the device tab of MainActivity with three bound devices: the order and online marks of the
 * list, refreshing by button and by pull, the empty state, unbinding, re-entering a changed
 * password, alarm notifications, push registration, and switching to the AP player when the
 * network mode changes. rows() renders the visible list as one string, so a single comparison
 * checks both order and status. Many results come from background work, so checks poll with
 * Jobs.until for up to 10 s. The standin.mode property, cleared after each test, selects
 * home-network ("IP") or hotspot ("AP") answers.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quamera.ipc.Jobs;
import com.quamera.ipc.StartActivity;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.service.DemoIntentService;
import com.quamera.ipc.service.DemoPushService;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device list as StartActivity opens it with the stand-in's bound devices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobTest {
	/**
	 * Order once statuses arrive: the online TT100001 and TT100003 come first, then the offline
	 * TT100002, unlike the Hall, Garden, Garage order of the extra.
	 */
	static final String ONLINE_FIRST = "Hall(TT100001)+ Garage(TT100003)+ Garden(TT100002)-";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void open() {
		// 2 is the mode the device list runs in; the mode test shows 1 once the AP player takes
		// over.
		Utils.CUR_MODE = 2;
		Utils.isBackRunning = false;
		// These static flags and hand-over fields persist between tests, so each test starts from
		// cleared values.
		MainActivity.isStop = false;
		Commend.addDeviceId = null;
		Commend.renameDevice.clear();
		ArrayList<DeviceInfo> list = new ArrayList<>();
		for (String[] d : new String[][] {{"TT100001", "Hall"}, {"TT100002", "Garden"}, {"TT100003", "Garage"}}) {
			DeviceInfo info = new DeviceInfo();
			info.setDeviceId(d[0]);
			info.setDeviceAlias(d[1]);
			list.add(info);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("deviceList", list).putExtra("notifyStatus", "0");
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
	}

	@After
	public void mode() {
		System.clearProperty("standin.mode");
	}

	/** The rows as shown: name, then + when online (play button) or - when marked offline. */
	private String rows() {
		ListView list = main.findViewById(R.id.devicelistview);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			boolean on = r.findViewById(R.id.device_play).getVisibility() == View.VISIBLE;
			// Each row must be consistent: either the play button or the offline label is visible,
			// never both and never neither.
			assertEquals(on, r.findViewById(R.id.offLineText).getVisibility() != View.VISIBLE);
			b.append(((TextView) r.findViewById(R.id.device_name)).getText()).append(on ? "+ " : "- ");
		}
		// trim drops the space after the last mark.
		return b.toString().trim();
	}

	private View row(int i, int button) {
		return ((ListView) main.findViewById(R.id.devicelistview)).getChildAt(i).findViewById(button);
	}

	private static Intent started() {
		// Waits for any activity start first, because here the start follows background work;
		// Jobs.next then takes that intent.
		assertTrue(Jobs.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		return Jobs.next();
	}

	private static void idle() {
		// Runs everything already posted to the main looper, for clicks whose effects are posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True while any shown LoadingDialog is still up; a refresh keeps one up until statuses come
	 * back.
	 */
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listShowsOnlineFirstStopsTheSpinnerRefreshesAndSwitchesTabs() {
		View spinner = main.findViewById(R.id.device_title_bar).findViewById(R.id.title_progress);
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST), 10000));
		assertEquals(View.GONE, spinner.getVisibility());
		// the refresh button: all offline behind the loading dialog, then asked again
		main.findViewById(R.id.title_fresh).performClick();
		idle();
		// Right after the click every mark turns to "-" but the sorted order is kept, so the rows
		// match ONLINE_FIRST except for the marks.
		assertEquals("Hall(TT100001)- Garage(TT100003)- Garden(TT100002)-", rows());
		assertTrue(loading());
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST) && !loading(), 10000));
		// pulled down: likewise
		PullToRefreshScrollView pull = main.findViewById(R.id.mySDDFDscrollview);
		// A synthetic pull: down at y = 20, twenty moves of 30 px each to y = 620, then up at y =
		// 620 at 420 ms, a 600 px drag.
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, 20 + 30 * Math.min(i, 20), 0));
		}
		assertTrue(Jobs.until(() -> rows().equals("Hall(TT100001)- Garage(TT100003)- Garden(TT100002)-"), 10000));
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST) && !pull.isRefreshing(), 10000));
		// the tabs
		main.findViewById(R.id.menu_my_layout).performClick();
		idle();
		assertTrue(main.findViewById(R.id.my_title_bar).isShown());
		assertFalse(main.findViewById(R.id.device_title_bar).isShown());
		main.findViewById(R.id.menu_device_layout).performClick();
		idle();
		assertFalse(main.findViewById(R.id.my_title_bar).isShown());
		assertTrue(main.findViewById(R.id.device_title_bar).isShown());
	}

	@Test
	public void aListRecreatedByTheSystemStillRefreshes() {
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST), 10000));
		// Recreate replaces the activity, so main is fetched again before the new instance is
		// used.
		controller.recreate();
		main = controller.get();
		idle();
		// the restored list and the one the new activity adds: each refresh button reaches the activity
		ViewGroup content = main.findViewById(R.id.content);
		assertEquals(2, content.getChildCount());
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).findViewById(R.id.title_fresh).performClick();
			idle();
			assertTrue(loading());
		}
	}

	@Test
	public void anEmptyListStopsItsSpinnerAndShowsTheNoDeviceImageOnlyWhileEmpty() {
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST), 10000));
		// After these two are unbound only the offline TT100002 stays bound, so the new activity's
		// status query finds no device online.
		DoyogAPI.getInstance().DoyogLibUnBindDevice("TT100001");
		DoyogAPI.getInstance().DoyogLibUnBindDevice("TT100003");
		Intent intent = new Intent(main, MainActivity.class).putExtra("deviceList", new ArrayList<DeviceInfo>());
		// A second MainActivity with an empty deviceList shows the no-device image at once.
		ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class, intent).setup();
		View image = empty.get().findViewById(R.id.nodeviceImg);
		assertTrue(image.isShown());
		// no bound device online: the stand-in says "NONE", well before the spinner's 8 s timer
		View spinner = empty.get().findViewById(R.id.title_progress);
		// Polling for at most 5 s means only the answer, not the 8 s timer, can have hidden the
		// spinner.
		assertTrue(Jobs.until(() -> spinner.getVisibility() == View.GONE, 5000));
		// a device just added (DeviceAddTabActivity's hand-over) joins the list on the way back
		Commend.addDeviceId = "TT100004";
		Commend.addDeviceAlias = "Door";
		// Pausing and resuming plays the return from the add screen; on resume the hand-over
		// fields add one row and the image goes.
		empty.pause().resume();
		idle();
		assertFalse(image.isShown());
		assertEquals(1, ((ListView) empty.get().findViewById(R.id.devicelistview)).getAdapter().getCount());
	}

	@Test
	public void deleteButtonUnbindsAfterTheConfirmation() throws Exception {
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST), 10000));
		// Row 2 is Garden (TT100002), the offline one.
		row(2, R.id.device_deleteBtn).performClick();
		idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.unbind_desc), ((TextView) confirm.findViewById(R.id.alert_msg)).getText().toString());
		confirm.findViewById(R.id.alert_negative).performClick();
		// After cancelling, any posted work gets 500 ms and the list must be unchanged.
		Jobs.run(500);
		assertFalse(confirm.isShowing());
		assertEquals(ONLINE_FIRST, rows());
		row(2, R.id.device_deleteBtn).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertTrue(Jobs.until(() -> rows().equals("Hall(TT100001)+ Garage(TT100003)+"), 10000));
		assertEquals(main.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
		// The SDK fills the 50-slot array and returns how many devices are bound: two after the
		// unbind.
		assertEquals(2, DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(new DoyogAPI.DevicePerItem[50]));

		// It can be added back at once: "+", typed in, and bound (offline, so Wi-Fi setup follows).
		main.findViewById(R.id.device_title_bar).findViewById(R.id.title_right).performClick();
		Jobs.open(Jobs.next()).findViewById(R.id.scan_input_btn).performClick();
		AddDeviceJobTest.add(Jobs.open(Jobs.next()), "TT100002", "888888");
		assertEquals(DeviceAddSetp2Activity.class.getName(), Jobs.awaitNext().getComponent().getClassName());
	}

	@Test
	public void openingChecksThePasswordAndAsksForANewOneWhenItChanged() {
		assertTrue(Jobs.until(() -> rows().equals(ONLINE_FIRST), 10000));
		// The settings button of row 0 (Hall) starts DeviceIPSettingActivity for TT100001.
		row(0, R.id.device_settingBtn).performClick();
		Intent next = started();
		assertEquals(DeviceIPSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TT100001", next.getStringExtra("deviceId"));
		// TT100003's password was changed on the device: the prompt refuses bad input in place
		row(1, R.id.device_play).performClick();
		assertTrue(Jobs.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_edit_msg) != null, 10000));
		Dialog prompt = ShadowDialog.getLatestDialog();
		EditText field = prompt.findViewById(R.id.alert_edit_msg);
		// Refusals in order: empty gives pwd_empty, the four-character "abc1" gives pwd_lastfive,
		// and "abc_12", which has an underscore, gives pwd_notmatch; the prompt stays open after
		// each.
		String[] input = {"", "abc1", "abc_12"};
		int[] refusal = {R.string.pwd_empty, R.string.pwd_lastfive, R.string.pwd_notmatch};
		for (int i = 0; i < input.length; i++) {
			field.setText(input[i]);
			prompt.findViewById(R.id.alert_edit_positive).performClick();
			assertEquals(main.getString(refusal[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(prompt.isShowing());
		}
		// a valid but wrong one: binding fails
		field.setText("abcde1");
		prompt.findViewById(R.id.alert_edit_positive).performClick();
		assertTrue(Jobs.until(() -> main.getString(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(prompt.isShowing());
		assertNull(Jobs.next());
		// again with the device's password: bound anew, the player opens
		row(1, R.id.device_play).performClick();
		// The wait needs a fresh dialog with an input field, not the prompt that was just closed.
		assertTrue(Jobs.until(() -> ShadowDialog.getLatestDialog() != prompt
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_edit_msg) != null, 10000));
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.alert_edit_msg)).setText("666666");
		again.findViewById(R.id.alert_edit_positive).performClick();
		next = started();
		assertEquals(PlayerAPActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TT100003", next.getStringExtra("deviceId"));
		assertEquals(2, next.getIntExtra("deviceType", 0));
		assertEquals(1, DoyogAPI.getInstance().DoyogLibGetDeviceExpredStatus("TT100003"));
	}

	@Test
	public void anAlarmBecomesANotificationThatBringsTheAppBack() throws Exception {
		NotificationManager nm = main.getSystemService(NotificationManager.class);
		// Turning on motion detection for TT100001 makes the SDK raise an alarm, which must appear
		// as exactly one notification whose text names the device and "motion detected".
		DoyogAPI.getInstance().DoyogLibSetMotionDetectionOnOff(1, "TT100001");
		assertTrue(Jobs.until(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("设备:TT100001,motion detected"));
		// Sending the content intent starts TempActivity, which finishes at once and starts
		// StartActivity with the launcher's main action and category.
		n.contentIntent.send();
		Intent temp = Jobs.next();
		assertEquals(TempActivity.class.getName(), temp.getComponent().getClassName());
		assertTrue(Jobs.open(temp).isFinishing());
		Intent launch = Jobs.next();
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(Intent.ACTION_MAIN.equals(launch.getAction()) && launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// the app runs, so StartActivity is not its task's root: it only closes, and the app is in front again
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch);
		shadowOf(start.get()).setIsTaskRoot(false);
		assertTrue(start.setup().get().isFinishing());
		// Half a second later no further screen has started.
		Jobs.run(500);
		assertNull(Jobs.next());
	}

	@Test
	public void pushRegistrationStoresTheClientId() {
		// Two services start in this order: the push service, then the intent service; the token
		// stays empty until the intent service handles its intent and stores the clientId extra
		// under geTuiToken.
		Intent pushService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent intentService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DemoPushService.class.getName(), pushService.getComponent().getClassName());
		assertEquals(DemoIntentService.class.getName(), intentService.getComponent().getClassName());
		assertEquals("", Utils.getValueFromPrefrence(main, "geTuiToken"));
		Robolectric.buildIntentService(DemoIntentService.class, intentService).create().handleIntent();
		String token = Utils.getValueFromPrefrence(main, "geTuiToken");
		assertFalse(token.isEmpty());
		assertEquals(intentService.getStringExtra("clientId"), token);
	}

	@Test
	public void aModeChangeSwitchesBetweenTheDeviceListAndTheApPlayer() {
		// A process entry marked IMPORTANCE_CACHED makes the app look backgrounded, so stopping
		// sets Utils.isBackRunning.
		RunningAppProcessInfo background = new RunningAppProcessInfo(main.getPackageName(), 1, null);
		background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
		// back from the background on the same network: nothing changes
		controller.pause().stop();
		assertTrue(Utils.isBackRunning);
		controller.restart().resume();
		// Resuming in the same mode starts nothing and clears the flag.
		Jobs.run(500);
		assertNull(Jobs.next());
		assertFalse(Utils.isBackRunning);
		// back on a camera's hotspot: its player, the other screens closed
		System.setProperty("standin.mode", "AP");
		// In AP mode the resume starts the player for the first device with deviceType 1, finishes
		// the list and sets CUR_MODE to 1.
		controller.pause().stop().restart().resume();
		Intent next = started();
		assertEquals(PlayerAPActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TT100001", next.getStringExtra("deviceId"));
		assertEquals(1, next.getIntExtra("deviceType", 0));
		assertTrue(main.isFinishing());
		assertEquals(1, Utils.CUR_MODE);
		// the refresh button back on the home network: the device list anew
		System.setProperty("standin.mode", "IP");
		// The finished list's refresh button still checks the mode: IP starts a new MainActivity
		// with all three bound devices and mode 2, while AP starts the player again with mode 1.
		main.findViewById(R.id.title_fresh).performClick();
		next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) next.getSerializableExtra("deviceList")).size());
		assertEquals(2, Utils.CUR_MODE);
		// and on the hotspot again: the player
		System.setProperty("standin.mode", "AP");
		main.findViewById(R.id.title_fresh).performClick();
		assertEquals(PlayerAPActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(1, Utils.CUR_MODE);
	}
}
