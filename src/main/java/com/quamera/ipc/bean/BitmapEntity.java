/*
 * Album item that adds a decoded thumbnail, a time string and two selection booleans to the name,
 * path and type it inherits from BitmapTempEntity.
 */
package com.quamera.ipc.bean;

import android.graphics.Bitmap;

/**
 * A file of the local album with its thumbnail and selection state.
 */
public class BitmapEntity extends BitmapTempEntity {
	/**
	 * Null until setBitmap is called.
	 */
	private Bitmap bitmap;
	private String fileTime;
	private boolean select;
	private boolean selectFlag;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getFileTime() {
		return fileTime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
