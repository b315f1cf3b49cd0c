package com.quamera.ipc.util;

import com.velrenor.sdk.DoyogAPI;

import java.util.ArrayList;

/**
 * Queue of recordings to fetch from devices, one download at a time. The SDK reports progress to
 * the screen that holds its callback, which calls downloadDone when a file is complete or failed.
 */
public class DownloadManager {
	private static DownloadManager instance;
	/** {filename, deviceId} waiting their turn. */
	private ArrayList<String[]> queue = new ArrayList<String[]>();
	/** {filename, deviceId} being downloaded, or null. */
	private String[] running;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void addDownload(String filename, String deviceId) {
		queue.add(new String[] {filename, deviceId});
		if (running == null) {
			startNext();
		}
	}

	/** The running download ended (complete or failed): start the next. */
	public synchronized void downloadDone(String filename, String deviceId) {
		if (isRunning(filename, deviceId)) {
			running = null;
			startNext();
		}
	}

	/** Drops a download that has not started. */
	public synchronized void removeDownload(String filename, String deviceId) {
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i)[0].equals(filename) && queue.get(i)[1].equals(deviceId)) {
				queue.remove(i);
				return;
			}
		}
	}

	/** Drops the running download, which the device has stopped, and starts the next. */
	public synchronized void removeDownloadNext(String filename, String deviceId) {
		if (isRunning(filename, deviceId)) {
			running = null;
			startNext();
		} else {
			removeDownload(filename, deviceId);
		}
	}

	/** The names queued or being downloaded. */
	public synchronized ArrayList<String> getIngFilename() {
		ArrayList<String> names = new ArrayList<String>();
		if (running != null) {
			names.add(running[0]);
		}
		for (String[] item : queue) {
			names.add(item[0]);
		}
		return names;
	}

	private boolean isRunning(String filename, String deviceId) {
		return running != null && running[0].equals(filename) && running[1].equals(deviceId);
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			running = queue.remove(0);
			DoyogAPI.getInstance().DoyogLibDownloadFile(running[1], running[0]);
		}
	}
}
