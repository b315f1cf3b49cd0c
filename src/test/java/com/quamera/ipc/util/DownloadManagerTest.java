/*
 * Checks DownloadManager's queue against DoyogAPI. A reflective proxy implements the SDK callback
 * and records, for each file name, every progress report and each report whose third argument is
 * nonzero and equal to the fourth. The test queues three of the card's four files and sees that
 * only the first reports progress. It then drops a queued file, marks one done, stops one midway
 * and lets the next one start, checking the order from getIngFilename after each step.
 */
package com.quamera.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DownloadManager against the SDK stand-in (stubs/): a download shows through the SDK's progress
 * callbacks, which the test takes in place of a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final String DEV = "TT100001";
	/**
	 * Synchronized because the proxy's callbacks and the test's polling may run on different
	 * threads; the linked set keeps the order of first report.
	 */
	private final Set<String> reported = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final Set<String> finished = Collections.synchronizedSet(new HashSet<String>());

	@Test
	public void fetchesOneAtATimeAndDropsQueuedAndStoppedOnes() throws Exception {
		DoyogAPI api = DoyogAPI.getInstance();
		api.setSDKCallBak((DoyogAPI.DoyogSDKCallBack) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {DoyogAPI.DoyogSDKCallBack.class}, (proxy, method, args) -> {
					// args[1] is the file name; a report counts as finished only when args[2] is
					// above zero and equals args[3], so a report of zero bytes is never taken as
					// done.
					if (method.getName().equals("RespCurrentDownloadFileBytes")) {
						reported.add((String) args[1]);
						if ((int) args[2] > 0 && args[2].equals(args[3])) {
							finished.add((String) args[1]);
						}
					}
					return null;
				}));
		FileItem[] items = new FileItem[10];
		// The card lists four files, which are used in that order below.
		assertEquals(4, api.DoyogLibGetAllFiles(null, null, 1, items, DEV));
		String a = items[0].filename, b = items[1].filename, c = items[2].filename, d = items[3].filename;
		DownloadManager manager = DownloadManager.getInstance();

		manager.addDownload(a, DEV);
		manager.addDownload(b, DEV);
		manager.addDownload(c, DEV);
		// All three are queued in order, but only a has reported by the time it finishes.
		assertEquals(Arrays.asList(a, b, c), manager.getIngFilename());
		waitFor(finished, a);
		assertEquals(new HashSet<String>(Arrays.asList(a)), new HashSet<String>(reported));

		// c leaves the queue and a is marked done, so b starts next and is the only entry left.
		manager.removeDownload(c, DEV);
		manager.downloadDone(a, DEV);
		waitFor(reported, b);
		assertEquals(Arrays.asList(b), manager.getIngFilename());

		manager.addDownload(d, DEV);
		assertEquals(Arrays.asList(b, d), manager.getIngFilename());
		// b is stopped on the SDK, then removeDownloadNext drops it and starts d, which must run
		// to completion.
		api.DoyogLibStopDownload(DEV, b);
		manager.removeDownloadNext(b, DEV);
		waitFor(finished, d);
		assertEquals(new HashSet<String>(Arrays.asList(a, b, d)), new HashSet<String>(reported));
		assertEquals(Arrays.asList(d), manager.getIngFilename());
		manager.downloadDone(d, DEV);
		assertEquals(0, manager.getIngFilename().size());
	}

	private static void waitFor(Set<String> set, String name) throws InterruptedException {
		// Polls every 50 ms, up to 100 times (about 5 s), then fails with the name as the message.
		for (int i = 0; i < 100 && !set.contains(name); i++) {
			Thread.sleep(50);
		}
		assertTrue(name, set.contains(name));
	}
}
