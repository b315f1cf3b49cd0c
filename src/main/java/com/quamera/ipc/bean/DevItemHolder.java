/*
 * Plain holder of public view fields for one device row. Nothing in this class sets or reads them.
 */
package com.quamera.ipc.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one device list row.
 */
public class DevItemHolder {
	public RelativeLayout itemLayout;
	public TextView devicename;
	public RelativeLayout settingBtn;
	public ImageView playBtn;
	public View isOffLine;
	public TextView offLineText;
	public RelativeLayout deleteBtn;
}
