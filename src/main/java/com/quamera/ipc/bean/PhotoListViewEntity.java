/*
 * Groups local album items under one date. The edit flag defaults to false. The list is held by
 * reference and stays null until setGridviewdatas is called.
 */
package com.quamera.ipc.bean;

import java.util.ArrayList;

/**
 * One day (yyyyMMdd) of the local album; setFlag is the edit mode.
 */
public class PhotoListViewEntity {
	private String date;
	private ArrayList<BitmapEntity> gridviewdatas;
	private boolean setFlag;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<BitmapEntity> getGridviewdatas() {
		return gridviewdatas;
	}

	public void setGridviewdatas(ArrayList<BitmapEntity> gridviewdatas) {
		this.gridviewdatas = gridviewdatas;
	}

	public boolean isSetFlag() {
		return setFlag;
	}

	public void setSetFlag(boolean setFlag) {
		this.setFlag = setFlag;
	}
}
