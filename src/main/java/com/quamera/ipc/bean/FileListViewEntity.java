/*
 * Groups a device's files under one date string. gridviewdatas stays null until it is set. setFlag
 * has only a getter, so it reads false.
 */
package com.quamera.ipc.bean;

import java.util.ArrayList;

/**
 * One day of a device's files; setFlag is the edit mode.
 */
public class FileListViewEntity {
	private String date;
	/**
	 * Held by reference, so later changes a caller makes to the list show through.
	 */
	private ArrayList<FileGridViewEntity> gridviewdatas;
	private boolean setFlag;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<FileGridViewEntity> getGridviewdatas() {
		return gridviewdatas;
	}

	public void setGridviewdatas(ArrayList<FileGridViewEntity> gridviewdatas) {
		this.gridviewdatas = gridviewdatas;
	}

	public boolean isSetFlag() {
		return setFlag;
	}
}
