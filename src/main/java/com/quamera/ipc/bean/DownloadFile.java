package com.quamera.ipc.bean;

/**
 * A download's state sent to an album page: status 1 queued, 2 running, 3 done, 4 cancelled.
 */
public class DownloadFile {
	public String filename;
	public int progress;
	public int status;
}
