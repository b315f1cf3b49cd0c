package com.quamera.ipc.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The phone's Wi-Fi connection.
 */
public class WIFIUtil {

	/** The connected network's name without quotes, or null when not connected. */
	public static String getConnectedSSID(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		if (info == null || info.getNetworkId() == -1) {
			return null;
		}
		return info.getSSID().replace("\"", "");
	}

	/** The phone's Wi-Fi address, dotted. */
	public static String getIPAddress(Context context) {
		return Formatter.formatIpAddress(wifiManager(context).getConnectionInfo().getIpAddress());
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
