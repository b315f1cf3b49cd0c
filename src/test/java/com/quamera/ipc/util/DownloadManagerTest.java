package com.quamera.ipc.util;

import static org.junit.Assert.assertEquals;

import com.velrenor.sdk.DoyogAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velrenor.sdk", shadows = DownloadManagerTest.RecordingDoyogAPI.class)
public class DownloadManagerTest {
	/** Test double of the SDK's download call: records "deviceId/filename" of each start. */
	@Implements(DoyogAPI.class)
	public static class RecordingDoyogAPI {
		static ArrayList<String> started = new ArrayList<String>();

		@Implementation
		protected int DoyogLibDownloadFile(String deviceID, String remoteFilename) {
			started.add(deviceID + "/" + remoteFilename);
			return 1;
		}
	}

	private DownloadManager manager;

	@Before
	public void setUp() {
		manager = DownloadManager.getInstance();
		for (String name : manager.getIngFilename()) {
			manager.removeDownloadNext(name, "DEV");
		}
		RecordingDoyogAPI.started.clear();
	}

	@Test
	public void downloadsOneAtATimeAndStartsTheNextWhenDone() {
		manager.addDownload("a.mp4", "DEV");
		manager.addDownload("b.mp4", "DEV");
		manager.addDownload("c.mp4", "DEV");
		assertEquals(Arrays.asList("DEV/a.mp4"), RecordingDoyogAPI.started);
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), manager.getIngFilename());

		manager.downloadDone("b.mp4", "DEV");
		assertEquals(Arrays.asList("DEV/a.mp4"), RecordingDoyogAPI.started);
		manager.downloadDone("a.mp4", "DEV");
		assertEquals(Arrays.asList("DEV/a.mp4", "DEV/b.mp4"), RecordingDoyogAPI.started);
		assertEquals(Arrays.asList("b.mp4", "c.mp4"), manager.getIngFilename());
	}

	@Test
	public void removeDropsAQueuedOneAndRemoveNextTheRunningOne() {
		manager.addDownload("a.mp4", "DEV");
		manager.addDownload("b.mp4", "DEV");
		manager.addDownload("c.mp4", "DEV");
		manager.removeDownload("b.mp4", "DEV");
		assertEquals(Arrays.asList("a.mp4", "c.mp4"), manager.getIngFilename());

		manager.removeDownloadNext("a.mp4", "DEV");
		assertEquals(Arrays.asList("DEV/a.mp4", "DEV/c.mp4"), RecordingDoyogAPI.started);
		assertEquals(Arrays.asList("c.mp4"), manager.getIngFilename());
		// the device's stop report of a.mp4 arriving after it was dropped leaves c.mp4 running
		manager.downloadDone("a.mp4", "DEV");
		assertEquals(Arrays.asList("c.mp4"), manager.getIngFilename());
	}
}
