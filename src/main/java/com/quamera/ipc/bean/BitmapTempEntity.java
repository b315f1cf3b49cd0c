/*
 * Plain holder of a file's name, its path and an int type, read and written through setters and
 * getters. BitmapEntity builds on it.
 */
package com.quamera.ipc.bean;

/**
 * A BitmapEntity without its bitmap, for the album's click handling.
 */
public class BitmapTempEntity {
	private String fileName;
	private String filePath;
	private int type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
