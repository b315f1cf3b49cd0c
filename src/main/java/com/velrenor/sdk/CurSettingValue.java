/*
 * Mutable set of a device's current settings held as int fields. It is passed to
 * DoyogLibQueryCurrentSetting to be filled and to DoyogLibSetupCurrentSetting to apply them.
 */
package com.velrenor.sdk;

public class CurSettingValue{	
	public int capture_size = 0;
	public int snaprec_setting = 0;
	public int exposure_value = 0;
	public int HDR = 0;
	public int rec_cyclic;
	public int rec_max_times;
	public int recording_status = 0;
	public int gSensor = 0;
	public int motiondetect = 0;
	public int rotate_OnOff = 0;
	public int record_audio = 0;
	public int auto_recording = 0;
	public int rec_mode = 0;
	public int language = 0;
	public int poweroff_setting = 0;
	public int TVformat = 0;
	public int liveview_size = 0;
	public int record_size = 0;
	public int voicedetect = 0;
	public int display_datatime = 0;
	public int WorkLight_OnOff;
	public int IRLight_OnOff;
	public int cloud_OnOff;
	/**
	 * Prints only four of the fields, so it is not a full dump.
	 */
	@Override
	public String toString() {
		return "capture_size:" + capture_size + ",WorkLight_OnOff:" + WorkLight_OnOff + ",motiondetect:"+motiondetect + ",rec_mode:" + rec_mode;
	}
}
