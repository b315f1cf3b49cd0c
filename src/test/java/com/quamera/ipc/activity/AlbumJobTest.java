/*
 * Fills the app's local data folder with three JPEG captures and two 4096-byte recordings, then
 * opens MyAlbumActivity. One capture is named for the current time, and the other two fall on one
 * earlier day. The recordings are registered as downloaded. The tests check the day grouping,
 * thumbnails, the image pager, the video player intent, and edit mode with select, share and
 * delete. Each test starts from an emptied folder and a cleared static
 * MyAlbumActivity.deleteFileList, since that list outlives the activity. settle advances the main
 * looper after each action so posted UI work runs before the asserts.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.Jobs;
import com.quamera.ipc.bean.BitmapEntity;
import com.quamera.ipc.bean.PhotoListViewEntity;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobTest {
	// Captures as Utils.getPhotoName() names them (yyyy_MM_ddHHmmss_NNNN.jpg), recordings as the card names them.
	private static final String CAP1 = "2023_05_01120000_1234.jpg", CAP2 = "2023_05_01120500_5678.jpg";
	private static final String VID1 = "20230501_101010.mp4", VID2 = "20230430_080000.mp4";
	/**
	 * The name of a capture made now, so the album has a today row above the 2023 ones.
	 */
	private String today;
	private MyAlbumActivity album;

	@Before
	public void setUp() throws Exception {
		MyAlbumActivity.deleteFileList.clear();
		File dir = new File(Utils.LOCAL_DATA_PATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		today = Utils.getPhotoName();
		for (String name : new String[] {today, CAP1, CAP2}) {
			// Each capture is a real 64x48 JPEG so the album can decode a thumbnail from it.
			Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.rgb(name.length() * 7, 90, 200));
			FileOutputStream out = new FileOutputStream(Utils.LOCAL_DATA_PATH + name);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		TableDownloadFileInfoUtil records = new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication());
		for (String name : new String[] {VID1, VID2}) {
			FileOutputStream out = new FileOutputStream(Utils.LOCAL_DATA_PATH + name);
			// Recordings are zero-filled bytes; only the .jpg files are expected to get
			// thumbnails.
			out.write(new byte[4096]);
			out.close();
			// Inserting a name with "1" marks it downloaded, which checkFileDownload reads later;
			// deleting VID1 must remove its record.
			records.insert(name, "1");
		}
		// The album is built after the files exist, because it reads the folder when set up; the
		// .avi/.mov test rebuilds it for the same reason.
		album = Robolectric.buildActivity(MyAlbumActivity.class, new Intent()).setup().get();
		settle();
	}

	private static void settle() {
		// Runs main-looper tasks due within the next 100 ms, so posted list and grid updates land
		// before the next assert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private ListView list() {
		return (ListView) album.findViewById(R.id.listview);
	}

	private PhotoListViewEntity row(int i) {
		return (PhotoListViewEntity) list().getAdapter().getItem(i);
	}

	/** Taps the cell of that file in row i as the user would. */
	private void tap(int i, String name) {
		// Clicks the grid cell at the file's position in row i's entity list, and fails loudly if
		// the name is not in that row.
		ArrayList<BitmapEntity> cells = row(i).getGridviewdatas();
		for (int p = 0; p < cells.size(); p++) {
			if (cells.get(p).getFileName().equals(name)) {
				((GridView) list().getChildAt(i).findViewById(R.id.GridView1)).performItemClick(null, p, p);
				settle();
				return;
			}
		}
		throw new AssertionError(name + " not in row " + i);
	}

	private void title(int id) {
		album.findViewById(R.id.myalbum_title_bar).findViewById(id).performClick();
		settle();
	}

	private String counter() {
		return ((TextView) album.findViewById(R.id.downloadselectnumber)).getText().toString();
	}

	private void confirmDelete() {
		album.findViewById(R.id.deleteBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		settle();
	}

	@Test
	public void albumGroupsByDayWithThumbnailsAndOpensImagesInPagerAndVideosInPlayer() {
		// Three rows, newest first: today, 2023-05-01 and 2023-04-30.
		assertEquals(3, list().getAdapter().getCount());
		// The header turns the name's yyyy_MM_dd prefix into yyyy-MM-dd from characters 0-3, 5-6
		// and 8-9; for example, 2023_05_01120000_1234.jpg gives 2023-05-01.
		String day = today.substring(0, 4) + "-" + today.substring(5, 7) + "-" + today.substring(8, 10);
		assertEquals(day, ((TextView) list().getChildAt(0).findViewById(R.id.gridTextView)).getText().toString());
		assertEquals("2023-05-01", ((TextView) list().getChildAt(1).findViewById(R.id.gridTextView)).getText().toString());
		// VID1's 20230501 prefix puts it on the same day as CAP1 and CAP2, so row 1 holds three
		// files.
		assertEquals(3, row(1).getGridviewdatas().size());
		assertEquals(VID2, row(2).getGridviewdatas().get(0).getFileName());
		// Thumbnails load in the background. The wait ends once today's capture and every cell of
		// row 1 except the .mp4 one have a bitmap.
		assertTrue(Jobs.until(() -> row(0).getGridviewdatas().get(0).getBitmap() != null
				&& row(1).getGridviewdatas().stream().allMatch(e -> e.getFileName().endsWith(".mp4") || e.getBitmap() != null), 10000));

		tap(1, VID1);
		Intent player = Jobs.next();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Uri.fromFile(new File(Utils.LOCAL_DATA_PATH + VID1)), player.getData());
		assertEquals("video/*", player.getType());

		tap(1, CAP2);
		Intent pager = Jobs.next();
		assertEquals(Activity_albumImagePager.class.getName(), pager.getComponent().getClassName());
		// The pager gets only the day's images, so the 3-file row yields 2 URLs, and dataPosition
		// indexes the tapped one among them.
		String[] urls = pager.getStringArrayExtra("dataArray");
		assertEquals(2, urls.length);
		assertEquals("file://" + Utils.LOCAL_DATA_PATH + CAP2, urls[pager.getIntExtra("dataPosition", -1)]);
	}

	/** A day's .avi and .mov recordings stay out of the image pager, as its .mp4 ones do. */
	@Test
	public void imagePagerLeavesOutEveryVideoOfTheDay() throws Exception {
		// Adding an .avi and a .mov gives 2023-05-01 five files, yet the pager must still get only
		// the two captures.
		for (String name : new String[] {"20230501_111111.avi", "20230501_121212.mov"}) {
			FileOutputStream out = new FileOutputStream(Utils.LOCAL_DATA_PATH + name);
			out.write(new byte[4096]);
			out.close();
		}
		album = Robolectric.buildActivity(MyAlbumActivity.class, new Intent()).setup().get();
		settle();
		tap(1, CAP2);
		Intent pager = Jobs.next();
		String[] urls = pager.getStringArrayExtra("dataArray");
		assertEquals(2, urls.length);
		assertEquals("file://" + Utils.LOCAL_DATA_PATH + CAP2, urls[pager.getIntExtra("dataPosition", -1)]);
	}

	@Test
	public void imagePagerShowsTheTappedImageAndSwipesToTheOther() throws Exception {
		tap(1, CAP2);
		Intent intent = Jobs.next();
		String[] urls = intent.getStringArrayExtra("dataArray");
		int start = intent.getIntExtra("dataPosition", -1);
		Activity_albumImagePager screen = (Activity_albumImagePager) Jobs.open(intent);
		settle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.image_pager);
		assertEquals(start, pager.getCurrentItem());
		assertEquals(urls.length, pager.getAdapter().getCount());
		// Both pages must be attached and have drawables before the swipe.
		assertTrue(Jobs.until(() -> pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null, 10000));

		// The swipe heads toward the other page: from 4/5 of the width to 1/5 when starting on
		// page 0, and the mirror from page 1. For example, a width of 320 goes from 256 to 64.
		int from = start == 0 ? pager.getWidth() * 4 / 5 : pager.getWidth() / 5;
		int to = pager.getWidth() - from;
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves 10 ms apart, then the up event at 110 ms, make a drag the pager takes as a
		// page turn.
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		// Two seconds of looper time let the page settle before the current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With two pages, 1 - start is the page not shown at first.
		assertEquals(1 - start, pager.getCurrentItem());
	}

	@Test
	public void editSelectAllNoneDeleteAndShare() {
		title(R.id.title_right);
		assertEquals(View.VISIBLE, album.findViewById(R.id.down_menu).getVisibility());
		// Entering edit mode sets isSelectFlag on the cells, and a tap now toggles a cell's
		// selection instead of opening the file.
		assertTrue(row(1).getGridviewdatas().get(0).isSelectFlag());
		tap(1, CAP1);
		assertEquals("Selected: 1", counter());
		tap(1, CAP1);
		assertEquals("Selected: 0", counter());
		// title_left toggles select all and select none; all five files count: today's capture,
		// CAP1, CAP2, VID1 and VID2.
		title(R.id.title_left);
		assertEquals("Selected: 5", counter());
		title(R.id.title_left);
		assertEquals("Selected: 0", counter());

		tap(1, CAP1);
		tap(1, CAP2);
		album.findViewById(R.id.downloadBtn).performClick();
		Intent chooser = Jobs.next();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// Tapping CAP2 again deselects it, so CAP1 and VID1 are the two files deleted.
		tap(1, CAP2);
		tap(1, VID1);
		confirmDelete();
		assertFalse(new File(Utils.LOCAL_DATA_PATH + CAP1).exists());
		assertFalse(new File(Utils.LOCAL_DATA_PATH + VID1).exists());
		assertTrue(new File(Utils.LOCAL_DATA_PATH + CAP2).exists());
		TableDownloadFileInfoUtil records = new TableDownloadFileInfoUtil(album);
		assertFalse(records.checkFileDownload(VID1));
		assertTrue(records.checkFileDownload(VID2));
		assertEquals(album.getString(R.string.Toast_delete_succ), ShadowToast.getTextOfLatestToast());
		// Row 1 keeps only CAP2, and the counter resets after the delete.
		assertEquals(1, row(1).getGridviewdatas().size());
		assertEquals("Selected: 0", counter());

		title(R.id.title_right);
		assertEquals(View.GONE, album.findViewById(R.id.down_menu).getVisibility());
	}

	/** A selection left with the back key is gone when the album opens again; it is not deleted with the next one. */
	@Test
	public void aSelectionLeftWithBackIsNotDeletedLater() {
		title(R.id.title_right);
		tap(1, CAP1);
		// Back must drop the selection: CAP1, selected before leaving, survives the later delete
		// of CAP2.
		album.onBackPressed();
		album = Robolectric.buildActivity(MyAlbumActivity.class, new Intent()).setup().get();
		settle();
		assertEquals("Selected: 0", counter());
		title(R.id.title_right);
		tap(1, CAP2);
		confirmDelete();
		assertTrue(new File(Utils.LOCAL_DATA_PATH + CAP1).exists());
		assertFalse(new File(Utils.LOCAL_DATA_PATH + CAP2).exists());
	}

	@Test
	public void emptyMixedAndSeveralVideoSelectionsAreRefused() {
		title(R.id.title_right);
		// With nothing selected, share and delete each only show a toast, and no confirm dialog
		// opens.
		album.findViewById(R.id.downloadBtn).performClick();
		assertEquals(album.getString(R.string.Toast_selectfile_share), ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.deleteBtn).performClick();
		assertEquals(album.getString(R.string.Toast_selectfile_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// An image and a video together are refused for sharing.
		tap(1, CAP1);
		tap(1, VID1);
		album.findViewById(R.id.downloadBtn).performClick();
		assertEquals(album.getString(R.string.Toast_share_towFile), ShadowToast.getTextOfLatestToast());
		// Deselecting CAP1 and selecting VID2 leaves two videos, which are refused as well.
		tap(1, CAP1);
		tap(2, VID2);
		album.findViewById(R.id.downloadBtn).performClick();
		assertEquals(album.getString(R.string.Toast_share_videotoomuch), ShadowToast.getTextOfLatestToast());
		// Dropping VID2 leaves VID1 alone, which is shared by ACTION_SEND with its file URI as
		// EXTRA_STREAM.
		tap(2, VID2);
		album.findViewById(R.id.downloadBtn).performClick();
		Intent share = Jobs.next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(Utils.LOCAL_DATA_PATH + VID1)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
