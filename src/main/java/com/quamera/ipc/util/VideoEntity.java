/*
 * Plain record of a recording on a device card for one album page of the player: its name, an int
 * size, a path, alarm and downloaded flags, and a download status with its percentage. Each field
 * has its own setter.
 */
package com.quamera.ipc.util;

/**
 * A recording on a device's card, as an album page of the player shows it.
 * downStatus: 0 none, 1 queued, 2 downloading (downProgress %), 3 downloaded.
 */
public class VideoEntity {
	private String name;
	private int size;
	private String filepath;
	private boolean alarm;
	/**
	 * Nothing in this class keeps this flag in step with downStatus 3. Callers set each one
	 * separately.
	 */
	private boolean download;
	private int downStatus;
	/**
	 * Starts at 0 and is changed only by setDownProgress. Callers keep it in the 0 to 100 range.
	 */
	private int downProgress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public int getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}
}
