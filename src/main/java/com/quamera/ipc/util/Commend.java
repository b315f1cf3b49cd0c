package com.quamera.ipc.util;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State the screens share.
 */
public class Commend {
	/** A device just bound by DeviceAddTabActivity, added to the list by MainActivity.onResume. */
	public static String addDeviceId;
	public static String addDeviceAlias;
	public static boolean addDeviceConnect;
	public static boolean connetWiFiSuccess;
	/** Device id to its live-view thumbnail. */
	public static HashMap<String, Drawable> devicePreDrawable = new HashMap<String, Drawable>();
	public static boolean exitApp;
	/** The ids on the device list. */
	public static ArrayList<String> extistDeviceId = new ArrayList<String>();
	public static String offLineDevice;
	/** Live-view size index to its label. */
	public static ArrayList<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();
	/** Device id to its new alias. */
	public static HashMap<String, String> renameDevice = new HashMap<String, String>();
	public static String updateDeviceWiFi;

	public static void init() {
		recordResolutiondatalist.clear();
		String[] names = {"1080P", "720P", "800x480", "640x480", "2K", "360P", "4K"};
		for (String name : names) {
			recordResolutiondatalist.add(new GraphicItem(name));
		}
	}
}
