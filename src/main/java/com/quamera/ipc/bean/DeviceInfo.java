package com.quamera.ipc.bean;

import java.io.Serializable;

/**
 * A bound device as the device list shows it; travels in an ArrayList extra.
 */
public class DeviceInfo implements Serializable {
	private String deviceId;
	private String deviceAlias;
	private boolean onLine;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}
}
