/*
 * Exercises two table helpers on the app's database under Robolectric. The download record keeps
 * each file name once and reports whether a name was downloaded. The card listing is stored per
 * device, read back in insert order with every field intact, and cleared for all devices at once.
 */
package com.quamera.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrenor.sdk.FileItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void downloadRecordKeepsEachNameOnceUntilDeleted() {
		TableDownloadFileInfoUtil table = new TableDownloadFileInfoUtil(context);
		// The third insert repeats the first name with a later time, yet query lists the name only
		// once, in first-insert order.
		table.insert("20240101_100000.mp4", "2024-01-01 10:05:00");
		table.insert("20240101_110000.mp4", "2024-01-01 11:05:00");
		table.insert("20240101_100000.mp4", "2024-01-01 12:00:00");
		assertEquals(Arrays.asList("20240101_100000.mp4", "20240101_110000.mp4"), table.query());
		assertTrue(table.checkFileDownload("20240101_100000.mp4"));

		// A second helper built on the same context does the delete and the first helper sees it,
		// so both work on the same stored table.
		new TableDownloadFileInfoUtil(context).delete("filename", "20240101_100000.mp4");
		assertEquals(Arrays.asList("20240101_110000.mp4"), table.query());
		assertFalse(table.checkFileDownload("20240101_100000.mp4"));
		assertTrue(table.checkFileDownload("20240101_110000.mp4"));
	}

	@Test
	public void cardListingIsKeptPerDeviceInOrderAndDeletedWhole() {
		TableSDCardFileInfoUtil table = new TableSDCardFileInfoUtil(context);
		// DEV1's later-named file goes in first, and query returns the two in insert order, not
		// sorted by name.
		table.insert(new FileItem[] {item("20240102_080000.mp4", 2048, 3), item("20240101_230000.mp4", 1024, 1)}, "DEV1");
		table.insert(new FileItem[] {item("20240103_090000.mp4", 4096, 1)}, "DEV2");

		List<FileItem> dev1 = table.query("DEV1");
		assertEquals(2, dev1.size());
		FileItem first = dev1.get(0);
		assertEquals("20240102_080000.mp4", first.filename);
		assertEquals("/card/20240102_080000.mp4", first.full_filename);
		assertEquals("2024-01-02 08:00", first.create_time);
		assertEquals(2048, first.filesize);
		assertEquals(3, first.filetype);
		assertEquals("20240101_230000.mp4", dev1.get(1).filename);
		assertEquals(1, table.query("DEV2").size());

		// delete with no arguments empties the listing for every device.
		table.delete();
		assertEquals(0, table.query("DEV1").size());
		assertEquals(0, table.query("DEV2").size());
	}

	private static FileItem item(String name, int size, int type) {
		FileItem item = new FileItem();
		item.filename = name;
		item.full_filename = "/card/" + name;
		// Builds "yyyy-MM-dd HH:mm" from a name of the form yyyyMMdd_HHmmss.mp4:
		// 20240102_080000.mp4 gives 2024-01-02 08:00.
		item.create_time = name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8) + " "
				+ name.substring(9, 11) + ":" + name.substring(11, 13);
		item.filesize = size;
		item.filetype = type;
		return item;
	}
}
