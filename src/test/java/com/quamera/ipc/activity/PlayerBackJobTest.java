/*
 * Drives PlayerBackActivity under Robolectric, playing recordings from the device's card.
 * recording picks a file by its size and open passes it on with its length in seconds. Each test
 * then polls the screen with Jobs.until: the times shown, the play icon, toasts, the seek bar, and
 * the frames counted on the surface's shadow. A frame count that stays unchanged over a stretch of
 * Jobs.run shows that playback is paused or stopped.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowRenderSurfaceView;

/** A card recording played back in PlayerBackActivity, opened as the live view's menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerBackJobTest {
	/**
	 * Device whose card listing recording reads, and whose id is sent to the activity.
	 */
	static final String DEV = "TT100001";
	ActivityController<PlayerBackActivity> controller;
	PlayerBackActivity activity;
	ShadowRenderSurfaceView surface;

	/** The card's recording of that length (seconds), opened with the extras PlayerAPActivity passes. */
	void open(String filename, int length) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerBackActivity.class);
		intent.putExtra("deviceId", DEV);
		intent.putExtra("filename", filename);
		intent.putExtra("videoReselution", 5);
		intent.putExtra("flength", length);
		controller = Robolectric.buildActivity(PlayerBackActivity.class, intent).setup();
		activity = controller.get();
		surface = Shadow.extract(activity.findViewById(R.id.surfaceView_video));
	}

	/**
	 * Asks for at most ten files and returns the first whose filesize equals seconds × 16000, so
	 * 15 s matches 240000 bytes. It returns null if no file matches.
	 */
	static String recording(int seconds) {
		FileItem[] items = new FileItem[10];
		int n = DoyogAPI.getInstance().DoyogLibGetAllFiles(null, null, 1, items, DEV);
		for (int i = 0; i < n; i++) {
			if (items[i].filesize == seconds * 16000) {
				return items[i].filename;
			}
		}
		return null;
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int icon() {
		return shadowOf(((ImageView) view(R.id.backPlay_icon)).getDrawable()).getCreatedFromResId();
	}

	boolean toast(int res) {
		return Jobs.until(() -> activity.getString(res).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	boolean drawing() {
		int n = surface.getFrameCount();
		// Waits up to 10000 ms for at least two more frames than are counted now.
		return Jobs.until(() -> surface.getFrameCount() > n + 1, 10000);
	}

	/** A user's drag on the seek bar, let go at that share of its width. */
	void seek(float share) {
		SeekBar bar = (SeekBar) view(R.id.progress_seekbar);
		long t = SystemClock.uptimeMillis();
		// Maps the share onto the track between the paddings: with 10 px of padding on each side
		// and a width of 220, a share of 0.8 gives 10 + 0.8 × 200 = 170.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		// A down, a move and an up at the same point, 50 ms apart, so the bar handles a full drag
		// and takes its progress from x when it is released.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int photos() {
		// A null list, for a folder that does not exist, counts as zero photos.
		String[] names = new File(Utils.LOCAL_DATA_PATH).list((d, n) -> n.endsWith(".jpg"));
		return names == null ? 0 : names.length;
	}

	@Test
	public void playPauseResumeCaptureSeekAndTheEnd() {
		open(recording(15), 15);
		// The total time comes from the flength extra and is shown with a leading slash.
		assertEquals("/00:15", text(R.id.total_time));
		assertTrue(Jobs.until(() -> view(R.id.loading_pb).getVisibility() == View.GONE, 10000));
		// The times compare as text; MM:SS with two digits in each field sorts in time order, so
		// "00:01" or later means at least one second has played.
		assertTrue(Jobs.until(() -> text(R.id.playing_time).compareTo("00:01") >= 0, 10000));

		// The first click pauses playback: the icon turns to play, and after 300 ms to settle no
		// frame may be drawn for 800 ms.
		view(R.id.play_btn).performClick();
		assertEquals(R.drawable.playback_play, icon());
		Jobs.run(300);
		int n = surface.getFrameCount();
		Jobs.run(800);
		assertEquals(n, surface.getFrameCount());
		view(R.id.play_btn).performClick();
		assertEquals(R.drawable.playback_pause, icon());
		assertTrue(drawing());

		int had = photos();
		view(R.id.capture_btn).performClick();
		assertTrue(toast(R.string.capture_succ));
		// Checked right after the toast without polling, so the file must already exist when the
		// success toast shows.
		assertEquals(had + 1, photos());

		// 80% of 15 s is 12 s; playback then runs to the end, whose toast finishes the activity.
		seek(0.8f);
		assertTrue(Jobs.until(() -> text(R.id.playing_time).compareTo("00:12") >= 0, 10000));
		assertTrue(((SeekBar) view(R.id.progress_seekbar)).getProgress() >= 80);
		assertTrue(toast(R.string.backFile_playend));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backStopsThePlayback() {
		open(recording(30), 30);
		assertTrue(drawing());
		view(R.id.back_btn).performClick();
		assertTrue(Jobs.until(() -> activity.isFinishing(), 10000));
		// After the back click has finished the activity, frames must stop arriving.
		Jobs.run(300);
		int n = surface.getFrameCount();
		Jobs.run(800);
		assertEquals(n, surface.getFrameCount());
		// closed, it no longer takes the SDK's calls
		controller.pause().stop().destroy();
		assertNotSame(activity, DoyogAPI.getInstance().mSelf);
	}

	/** A recording the card no longer has: play and seek are refused, then the failure closes the screen. */
	@Test
	public void aRecordingThatCannotPlay() {
		// A name the card does not list.
		open("19990101_000000.mp4", 20);
		view(R.id.play_btn).performClick();
		// The play click is refused at once with Toast_devicenot_connect.
		assertEquals(activity.getString(R.string.Toast_devicenot_connect), ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		seek(0.5f);
		// The seek adds exactly one toast, and it is the same refusal.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.Toast_devicenot_connect), ShadowToast.getTextOfLatestToast());
		// showedToast looks at every toast shown, not only the latest, so backFile_playFail is
		// found even if another toast followed it.
		assertTrue(Jobs.until(() -> ShadowToast.showedToast(activity.getString(R.string.backFile_playFail)), 10000));
		assertTrue(activity.isFinishing());
		// Not a single frame reached the surface.
		assertFalse(surface.getFrameCount() > 0);
	}
}
