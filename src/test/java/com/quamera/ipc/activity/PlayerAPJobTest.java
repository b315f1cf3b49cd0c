/*
 * Drives PlayerAPActivity under Robolectric through its live view. Each test starts the activity
 * through open with a device id, a mode and an alias, then polls the screen with Jobs.until for
 * views, toasts and frames counted on the surface's shadow. Static flags in Commend and
 * Utils.CUR_MODE outlive a single activity, so reset clears them before each test and open sets
 * the mode before the activity starts. Some checks read the device's settings back through
 * DoyogAPI, and reflection reaches private fields of the activity for its audio track and its
 * watchdog counters.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.ShadowRenderSurfaceView;

/** Live view in PlayerAPActivity, opened as the device list's play button opens it (IP mode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerAPJobTest {
	/**
	 * Device id passed as the deviceId extra and to every DoyogAPI call, so the settings read back
	 * belong to the device the activity is talking to.
	 */
	static final String DEV = "TT100001";
	ActivityController<PlayerAPActivity> controller;
	PlayerAPActivity activity;
	ShadowRenderSurfaceView surface;

	@Before
	public void reset() {
		// These statics persist from one test to the next, so a value left behind, such as
		// offLineDevice set by the offline test, would otherwise leak into the following test.
		Commend.exitApp = false;
		Commend.connetWiFiSuccess = false;
		Commend.offLineDevice = null;
	}

	/** Stops the player, as leaving it does, which ends its watchdog thread. */
	@After
	public void close() {
		// Needs controller to be set, which the open call at the start of every test does; destroy
		// is not run here.
		controller.pause().stop();
	}

	void open(int mode) {
		// CUR_MODE is set before the activity is built because setup runs onCreate straight away;
		// the same value goes in as deviceType (1 in the AP-mode tests, 2 in the IP-mode ones).
		Utils.CUR_MODE = mode;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerAPActivity.class);
		intent.putExtra("deviceId", DEV);
		intent.putExtra("deviceType", mode);
		intent.putExtra("deviceAlias", "Hall");
		// setup runs create, start, resume and a first layout, so the views looked up below are
		// already inflated.
		controller = Robolectric.buildActivity(PlayerAPActivity.class, intent).setup();
		activity = controller.get();
		// The surface's shadow counts and keeps the frames the activity draws, and frames and the
		// pixel check read it.
		surface = Shadow.extract(activity.findViewById(R.id.surfaceView_video));
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	int image(int id) {
		// Gives the resource id the ImageView's current drawable was made from, so icon swaps can
		// be compared with R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	boolean frames() {
		// Takes the count now and waits up to 10000 ms for at least three more frames: from 40 the
		// count must reach 43. A stalled stream returns false.
		int n = surface.getFrameCount();
		return Jobs.until(() -> surface.getFrameCount() > n + 2, 10000);
	}

	boolean toast(int res) {
		// Only the latest toast is compared, so the tests reset ShadowToast before they expect the
		// same text a second time.
		return Jobs.until(() -> activity.getString(res).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	CurSettingValue setting() {
		// Fills a fresh object from the device's current settings, so the checks see what the
		// device holds and not only what the screen shows.
		CurSettingValue v = new CurSettingValue();
		DoyogAPI.getInstance().DoyogLibQueryCurrentSetting(v, DEV);
		return v;
	}

	@Test
	public void liveViewDrawsAndTheControlsReachTheDevice() throws Exception {
		// Deleted first, so that finding the file afterwards shows that this live view wrote the
		// thumbnail.
		File thumb = new File(Utils.DEVICE_Thumbnail_PATH + "Thumbnail_" + DEV + ".png");
		thumb.delete();
		open(2);
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));
		assertTrue(frames());
		Bitmap frame = surface.getLastFrame();
		// The centre pixel of the last frame must differ from opaque black, which shows picture
		// content reached the surface.
		assertTrue(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) != 0xFF000000);
		assertTrue(thumb.exists());
		assertEquals(R.drawable.battery0, image(R.id.batteryImg));

		view(R.id.resolv_btn).performClick();
		assertEquals(View.VISIBLE, view(R.id.resolutionSelectView).getVisibility());
		// res1 sets live view size 1, which the screen labels 720P; the stream must keep drawing
		// after the change.
		view(R.id.res1).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals("720P", ((TextView) view(R.id.resolv_Text)).getText().toString());
		assertEquals(1, setting().liveview_size);
		assertTrue(frames());

		// Cleared so the same success text from the next toggle counts as new.
		ShadowToast.reset();
		view(R.id.audio_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals(R.drawable.audio_open, image(R.id.audio_img));
		ShadowToast.reset();
		view(R.id.audio_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals(R.drawable.audio_close, image(R.id.audio_img));

		ShadowToast.reset();
		view(R.id.daynight_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		assertEquals(1, setting().IRLight_OnOff);
		assertEquals(R.drawable.night, image(R.id.daynight_img));

		// photos counts the .jpg files in LOCAL_DATA_PATH; the capture must add at least one
		// within 10 s.
		int had = photos();
		view(R.id.captuer_btn).performClick();
		assertTrue(toast(R.string.capture_succ));
		assertTrue(Jobs.until(() -> photos() > had, 10000));

		view(R.id.fullScreen_btn).performClick();
		// Robolectric does not rotate by itself, so after each orientation request the qualifier
		// and a configuration change are applied by hand.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(View.GONE, view(R.id.Vertical_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.orienTitle).getVisibility());
		view(R.id.backBtnLayout).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, view(R.id.Vertical_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.orienTitle).getVisibility());
		// The stream must still draw after both configuration changes.
		assertTrue(frames());
	}

	/** The shutter sound's player is released once the click has played. */
	@Test
	public void theShutterSoundIsReleasedAfterTheShot() {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// The click sound's file is registered with ShadowMediaPlayer with a 300 ms duration and
		// no preparation delay, so a player made for it can prepare and play.
		Uri click = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), click), new ShadowMediaPlayer.MediaInfo(300, 0));
		// A CopyOnWriteArrayList lets the test read the list while the create listener adds to it.
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open(2);
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));
		view(R.id.captuer_btn).performClick();
		assertTrue(toast(R.string.capture_succ));
		// Exactly one player is made for the shot.
		assertEquals(1, players.size());
		// Idling the main looper for a second lets the 300 ms sound complete, and the player must
		// then be released, which leaves it in the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	static int photos() {
		// list returns null when the folder does not exist, and that case counts as zero.
		String[] names = new File(Utils.LOCAL_DATA_PATH).list((d, n) -> n.endsWith(".jpg"));
		return names == null ? 0 : names.length;
	}

	/** AP mode: a silence of a minute brings the reconnect panel; the device going offline, the notice. */
	@Test
	public void silenceAndOfflineStopTheLiveView() throws Exception {
		open(1);
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));
		// The live view is switched to 0 so that no more frames arrive from the device and the
		// silence below can build up.
		DoyogAPI.getInstance().DoyogLibStartLiveViewOnOff(0, DEV);
		// a frame shorter than the picture still hands the surface's canvas back
		int drawn = surface.getFrameCount();
		DoyogAPI.getInstance().VideoStreamData(DEV, new byte[2], 2, 5, 0, 0);
		assertEquals(drawn + 1, surface.getFrameCount());
		// the watchdog counts seconds without a frame: skip to the 59th
		set("countTimes", 59);
		set("connectTimes", 1);
		// With countTimes at 59 and connectTimes at 1, the next watchdog tick reaches a minute
		// without a frame and shows the reconnect panel with the spinner hidden.
		assertTrue(Jobs.until(() -> view(R.id.fresh_layout).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, view(R.id.loading_pb).getVisibility());
		view(R.id.captuer_btn).performClick();
		// Read without polling, so the capture_fail toast must already be shown when the click
		// returns.
		assertEquals(activity.getString(R.string.capture_fail), ShadowToast.getTextOfLatestToast());

		// The click hides the panel and shows the spinner until the stream draws again.
		view(R.id.fresh_layout).performClick();
		assertEquals(View.GONE, view(R.id.fresh_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.loading_pb).getVisibility());
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));

		// In AP mode the reboot shows notline_layout and the activity stays open, unlike the
		// IP-mode test below.
		DoyogAPI.getInstance().DoyogLibRebootDevice(DEV);
		assertTrue(Jobs.until(() -> view(R.id.notline_layout).getVisibility() == View.VISIBLE, 10000));
		// The first 300 ms lets frames already in flight land; after that the count must stay the
		// same for a full second.
		Jobs.run(300);
		int n = surface.getFrameCount();
		Jobs.run(1000);
		assertEquals(n, surface.getFrameCount());
		assertFalse(activity.isFinishing());
	}

	/** AP mode: sound switched on plays again when the user comes back to the screen. */
	@Test
	public void soundPlaysAgainOnReturn() {
		open(1);
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));
		view(R.id.audio_btn).performClick();
		assertTrue(toast(R.string.setting_success));
		// The full pause, stop, restart, start and resume cycle makes the activity set up its
		// audio again.
		controller.pause().stop().restart().start().resume();
		// Polls the track, read through reflection, until it is playing; the audio icon must still
		// show sound on.
		assertTrue(Jobs.until(() -> track().getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 10000));
		assertEquals(R.drawable.audio_open, image(R.id.audio_img));
	}

	/** The player's audio track, made anew at each resume. */
	AudioTrack track() {
		try {
			// Reads the private field audio by reflection; a missing field is rethrown unchecked
			// so the helper can be called inside Jobs.until's lambda.
			java.lang.reflect.Field f = PlayerAPActivity.class.getDeclaredField("audio");
			f.setAccessible(true);
			return (AudioTrack) f.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** IP mode: the device going offline closes the player and names the device for the list. */
	@Test
	public void offlineInIpModeClosesThePlayer() {
		// In IP mode the reboot finishes the activity and leaves the device id in
		// Commend.offLineDevice, which reset clears before the next test.
		open(2);
		DoyogAPI.getInstance().DoyogLibRebootDevice(DEV);
		assertTrue(Jobs.until(() -> activity.isFinishing(), 10000));
		assertEquals(DEV, Commend.offLineDevice);
	}

	/**
	 * Writes a private int field of the activity by reflection, which moves the watchdog's
	 * counters forward without waiting a minute; it throws if the field does not exist.
	 */
	void set(String field, int value) throws Exception {
		java.lang.reflect.Field f = PlayerAPActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		f.setInt(activity, value);
	}
}
