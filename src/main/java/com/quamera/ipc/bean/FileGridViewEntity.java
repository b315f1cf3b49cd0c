/*
 * Grid item for one file on a device: its name, a long size, a local path, a progress value and
 * two selection booleans. downloadProgress and selectFlag have no setters here, so they keep their
 * defaults of 0 and false.
 */
package com.quamera.ipc.bean;

/**
 * A device file in the file grid: its size, its local copy and selection state.
 */
public class FileGridViewEntity {
	private String filename;
	/**
	 * Stored as a long, so sizes beyond the int range fit.
	 */
	private long filesize;
	private String fileLocalPath;
	private int downloadProgress;
	private boolean selectFlag;
	private boolean selectStatus;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public boolean isSelectStatus() {
		return selectStatus;
	}

	public void setSelectStatus(boolean selectStatus) {
		this.selectStatus = selectStatus;
	}
}
