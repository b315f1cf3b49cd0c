package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.adapter.AlbumGridViewAdapter;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card's recordings under the live view of PlayerAPActivity (IP mode, device TT100001). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardRecordingsJobTest {
	static final String DEV = "TT100001";
	ActivityController<PlayerAPActivity> controller;
	PlayerAPActivity activity;

	/** Stops the player, as leaving it does, which ends its watchdog thread. */
	@After
	public void close() {
		controller.pause().stop();
	}

	void open() {
		Commend.exitApp = false;
		Commend.connetWiFiSuccess = false;
		Utils.CUR_MODE = 2;
		// as the launch does: the SDK's work folder is the app's
		DoyogAPI.getInstance().DoyogLibInit(Utils.WORK_PATH, "", "", 1, "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerAPActivity.class);
		intent.putExtra("deviceId", DEV);
		intent.putExtra("deviceType", 2);
		intent.putExtra("deviceAlias", "Hall");
		controller = Robolectric.buildActivity(PlayerAPActivity.class, intent).setup();
		activity = controller.get();
		assertTrue(Jobs.until(() -> grid(1) != null, 10000));
	}

	static String day(int ago) {
		return new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - ago * 86400000L);
	}

	String dayText() {
		return ((TextView) activity.findViewById(R.id.day_Text)).getText().toString().replace("-", "");
	}

	/** The grid of the page of that day (days ago). */
	GridView grid(int ago) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.album_ViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			if (g.getAdapter() != null && g.getAdapter().getCount() > 0 && entity(g, 0).getName().startsWith(day(ago))) {
				return g;
			}
		}
		return null;
	}

	static VideoEntity entity(GridView g, int i) {
		return (VideoEntity) g.getAdapter().getItem(i);
	}

	/** Taps a recording and picks an item of its menu. */
	void menu(GridView g, int i, int item) {
		g.performItemClick(g.getChildAt(i), i, i);
		Jobs.run(50);
		Dialog sheet = ShadowDialog.getLatestDialog();
		View v = find(sheet.getWindow().getDecorView(), activity.getString(item));
		assertNotNull(activity.getString(item), v);
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A thread reading the card's list waits for the download queue. */
	static boolean readingHeld() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED
				&& java.util.Arrays.toString(t.getStackTrace()).contains("GetFileThread"));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		Jobs.run(50);
	}

	@Test
	public void pagesByDayAndARecordingsMenu() throws Exception {
		open();
		// newest day first: the alarm recording before the other
		assertEquals(day(1), dayText());
		GridView g = grid(1);
		assertEquals(2, g.getAdapter().getCount());
		assertTrue(entity(g, 0).isAlarm());
		assertEquals(View.VISIBLE, g.getChildAt(0).findViewById(R.id.alarm_img).getVisibility());
		click(R.id.nextday_Btn);
		assertEquals(activity.getString(R.string.the_last_page), ShadowToast.getTextOfLatestToast());
		click(R.id.preday_Btn);
		assertEquals(day(2), dayText());
		click(R.id.preday_Btn);
		assertEquals(day(3), dayText());
		click(R.id.preday_Btn);
		assertEquals(activity.getString(R.string.the_first_page), ShadowToast.getTextOfLatestToast());
		click(R.id.nextday_Btn);
		assertEquals(day(2), dayText());

		// a recording deleted on the card is gone after a refresh
		DoyogAPI.getInstance().DoyogLibDeleteOneFile(entity(grid(3), 0).getName(), DEV);
		// while the list is read again (held here, where it asks for the queued downloads),
		// the pages shown keep theirs
		synchronized (DownloadManager.getInstance()) {
			click(R.id.refresh_Btn);
			assertTrue(Jobs.until(CardRecordingsJobTest::readingHeld, 10000));
			assertEquals(3, ((ViewPager) activity.findViewById(R.id.album_ViewPager)).getAdapter().getCount());
		}
		assertTrue(Jobs.until(() -> grid(3) == null && day(1).equals(dayText()), 10000));

		// download: queued, progress, done, marked downloaded
		g = grid(1);
		String name = entity(g, 1).getName();
		menu(g, 1, R.string.file_download);
		assertTrue(Jobs.until(() -> entity(grid(1), 1).getDownStatus() == 3, 10000));
		assertTrue(new TableDownloadFileInfoUtil(activity).checkFileDownload(name));
		assertEquals(30 * 16000, new File(Utils.LOCAL_DATA_PATH + name).length());
		assertEquals(0xFFB9B9B9, ((ColorDrawable) grid(1).getChildAt(1).getBackground()).getColor());
		assertFalse(DownloadManager.getInstance().getIngFilename().contains(name));

		// a downloaded one plays from the phone
		menu(grid(1), 1, R.string.file_backplay);
		assertTrue(Jobs.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent next = Jobs.next();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.fromFile(new File(Utils.LOCAL_DATA_PATH + name)), next.getData());

		// one on the card plays back in PlayerBackActivity, with its length
		String alarm = entity(grid(1), 0).getName();
		menu(grid(1), 0, R.string.file_backplay);
		assertTrue(Jobs.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		next = Jobs.next();
		assertEquals(PlayerBackActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(alarm, next.getStringExtra("filename"));
		assertEquals(DEV, next.getStringExtra("deviceId"));
		assertEquals(15, next.getIntExtra("flength", 0));

		// delete
		menu(grid(1), 0, R.string.file_delete);
		assertTrue(Jobs.until(() -> activity.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, grid(1).getAdapter().getCount());
		assertEquals(2, DoyogAPI.getInstance().DoyogLibGetAllFiles(null, null, 1, new FileItem[10], DEV));
	}

	/** A download that finishes while its cell is off screen is still marked downloaded and recorded. */
	@Test
	public void aDownloadFinishedOffScreenIsRecorded() {
		open();
		VideoEntity e = entity(grid(1), 1);
		// a grid not laid out yet has no cell on screen
		AlbumGridViewAdapter page = new AlbumGridViewAdapter(Collections.singletonList(e), activity, new GridView(activity));
		DownloadFile done = new DownloadFile();
		done.filename = e.getName();
		done.progress = 100;
		done.status = 2;
		page.sendHandlerMsg(done);
		Jobs.run(50);
		assertEquals(3, e.getDownStatus());
		assertTrue(e.isDownload());
		assertTrue(new TableDownloadFileInfoUtil(activity).checkFileDownload(e.getName()));
	}

	/** A download waiting behind another can be cancelled; it never starts. */
	@Test
	public void aQueuedDownloadIsCancelled() {
		open();
		// another download holds the queue
		DownloadManager.getInstance().addDownload("20000101_000000.mp4", "TT100002");
		GridView g = grid(1);
		String name = entity(g, 0).getName();
		menu(g, 0, R.string.file_download);
		assertTrue(Jobs.until(() -> entity(grid(1), 0).getDownStatus() == 1, 10000));
		assertEquals(View.VISIBLE, grid(1).getChildAt(0).findViewById(R.id.download_progressBar).getVisibility());
		assertTrue(DownloadManager.getInstance().getIngFilename().contains(name));
		menu(grid(1), 0, R.string.file_canceldownload);
		assertTrue(Jobs.until(() -> entity(grid(1), 0).getDownStatus() == 0, 10000));
		assertEquals(View.GONE, grid(1).getChildAt(0).findViewById(R.id.download_progressBar).getVisibility());
		DownloadManager.getInstance().removeDownloadNext("20000101_000000.mp4", "TT100002");
		assertEquals(0, DownloadManager.getInstance().getIngFilename().size());
		Jobs.run(500);
		assertFalse(new File(Utils.LOCAL_DATA_PATH + name).exists());
	}
}
