/*
 * Java side of the native library doyog_android. One shared instance exposes native methods for
 * init, device binding, settings, files, playback and live streams, along with small holder
 * classes that those calls fill. Events travel the other way through public forwarding methods,
 * each passing its event to the single registered DoyogSDKCallBack, or dropping it when none is
 * set. StartActivity uses the order getInstance, then setSDKCallBak, then DoyogLibInit on a worker
 * thread.
 */
package com.velrenor.sdk;

public class DoyogAPI
{
	static final String   	NEW_DEVICE_QR_CODE = "NEW";  
	static final String   	AUTH_DEVICE_QR_CODE = "AUTH"; 

	static final int  		MAX_STREAM_SEGMENT_COUNT = 700;
	static final int  		MAX_QR_STRING_LENGTH = 100;
	
	static final int  		MAX_ROUTER_LIST = 30;
	static final int        WIFI_SSID_LEN         = 32;
	static final int        WIFI_PASSWORD_LEN         = 32;
	static final int        MAX_DEVICE_CHARACTERS         = 20;
	static final int        MAX_DEVICE_ITEMS              = 50;
	static final int        MAX_FILE_ITEMS                = 2000;
	static final String SMART_WAVE_STRING                 = "_Smart_Wave_String";
	
	
	/**
	 * Loads the native library once, when the class is first initialized. A load failure is only
	 * printed, so the class still loads, and any native method then throws UnsatisfiedLinkError
	 * when first called.
	 */
	static 
	{ 
		try 
		{
			System.out.println("loadLibrary(doyog_android)");
			System.loadLibrary("doyog_android"); 
		} catch (UnsatisfiedLinkError ule) 
		{
			System.out.println("loadLibrary(doyog_android)," +  ule.getMessage()); 
		}
    } 

	/**
	 * Native entry points. Most return an int status. In StartActivity, the DoyogLibInit result (0
	 * or one of several negative codes) selects the network mode.
	 */
	public native int DoyogLibInit(String work_dir,String user_id,String local_ip,int network_mode,String versionName);
	public native int DoyogLibRegisterUser(String user_email,String user_password, String user_charcaters,String user_length);
	
	public native int DoyogLibUserLoginServer(String user_email,String user_password); 
	public native int DoyogLibUserLogoffServer();                                   
	public native int DoyogLibCallbackAllDeviceOnStatus();
	/**
	 * Takes an array the caller creates. StartActivity passes a fresh 50-slot array of nulls and
	 * skips any slots still null afterwards.
	 */
	public native int DoyogLibGetAllDeviceItem(DevicePerItem[] devItem);
	public native int DoyogLibRefreshDevice();
	public native int DoyogLibStartToneLink(String ssid,String password, String email);
	public native int DoyogLibStartDecVideo(int nChannel);
	public native int DoyogLibStopDecVideo();
	public native int DoyogLibEnableCallback(int enable);
	public native int DoyogLibBindDevice(String deviceID,String device_alias,String device_password);
	public native int DoyogLibCheckDeviceLinkSuccessed(String device_id);
	public native int DoyogLibChangeDevicePassword(String deviceID , String old_password,String new_password);
	public native int DoyogLibResetDevicePassword(String deviceID);
	
	public native int DoyogLibUnBindDevice(String deviceID);
	public native int DoyogLibSetDeviceDateTime(String deviceID);	
	public native int DoyogLibSetupCurrentSetting(CurSettingValue set,String deviceID);          
	public native int DoyogLibQueryCurrentSetting(CurSettingValue get,String deviceID);
	public native int DoyogLibFormatCard(String deviceID);
	public native String DoyogLibGetCardFreeSpaceS(String deviceID);
	public native int DoyogLibDeleteAllFiles(String deviceID);
	public native int DoyogLibDeleteOneFile(String deviceID,String filename);
	public native String DoyogLibGetRecordFileInfoS(String deviceID, String file_name);
	public native int DoyogLibGetAllFiles(String deviceID,String folder,int file_type,FileItem[] result_file_list,String file_extend);
	public native int DoyogLibPlaybackMovieFile(int action,String deviceID,String filename);
	
	public native int DoyogLibSetMoviePosition(String deviceID, int position, String filename);
	public native String DoyogLibGetDeviceVersion(String deviceID);
	public native int DoyogLibGetDeviceNewVersion(String deviceID);
	public native int DoyogLibGetAPPNewVersion(String appID,String version,String ref_log);
	public native String DoyogLibGetAsciiStringOfQRCode(String input_qr_code);
	public native String DoyogLibGetQRCodeOfAsciiString(String input_string);
	public native String DoyogLibGetLocalUserID();
	public native int DoyogLibDownloadFile(String deviceID,String remote_filename);
	public native int DoyogLibStopDownload(String deviceID,String remote_filename);
	public native String DoyogLibGetDownloadPath();
	public native int DoyogLibUpdateDeviceFireware(String deviceID);
	public native int DoyogLibCaptureOnePicture(String deviceID);
	public native int DoyogLibChangeUserPassword(String old_password,String new_password);
	public native int DoyogLibSetDeviceAlias(String deviceID,String alias);
	public native int DoyogLibRestoreDevice(String deviceID);
	public native int DoyogLibRebootDevice(String deviceID);
	public native int DoyogLibFeedbackMessage(String message);
	public native int DoyogLibGetDeviceBattery(String deviceID);
	public native int DoyogLibSetMotionDetectionOnOff(int enable,String deviceID);
	public native int DoyogLibSetDeviceRotate(int enable,String deviceID);
	public native int DoyogLibSetWorkLight(int enable,String deviceID);
	public native int DoyogLibSetRecordMode(int mode,String deviceID);
	public native int DoyogLibGetDeviceAPInfo(String deviceID,String ssid_name,String password);
	public native int DoyogLibSetDeviceAPInfo(String deviceID,String ssid_name,String password);
	public native int DoyogLibGetRouterWIFIInfo(String deviceID,DeviceWIFIInfo[] wifiInfo);
	public native int DoyogLibSetRouterWIFIInfo(String deviceID,String ssid_name,String password);
	public native int DoyogLibSetCloudStatus(int status,String deviceID);
	public native int DoyogLibGetCloudStreamTime(String deviceID,CloudStreamTimeItem[] cloudInfo,String date);
	public native int DoyogLibSetLiveViewSize(int size,String deviceID);
	public native int DoyogLibSetIRLight(int enable,String deviceID);
	public native int DoyogLibGetDeviceDiskStatus(String deviceID);
	public native int DoyogLibGetDeviceExpredStatus(String deviceID);
	public native int DoyogLibStartLiveViewOnOff(int onOff,String deviceID);
	public native int DoyogLibStartLiveVoiceOnOff(int onOff,String deviceID);
	public native String DoyogLibGetPushNotifySetting();
	public native int DoyogLibPushNotifySetting(String deviceID,String appId,int type,int enable);
	public native int DoyogLibGetSystemNetworkMode();
	
	
	
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static DoyogAPI doyogAPI = null;
    /**
     * Empty Java body. The note keeps its name and signature fixed because JNI looks up methods by
     * name and signature.
     */
    public void  JNICallbackMsgResp(int callback_type,int callback_status){};     //用于JNI回调，用户请勿调用或改名
    
    /**
     * These inner classes are not static, so each instance needs an enclosing DoyogAPI, created as
     * api.new DevicePerItem().
     */
    public class CloudStreamTimeItem
    {
    	 public int start_time;
    	 public int end_time;
    }
    
    public class DevicePerItem
    {
    	 public String deviceId;
    	 public String deviceAlias;
    }
  
    public class DeviceWIFIInfo
    {
    	 public String SSID;
    	 public int wifi_encrypt_enum;
    }
   
   
	/**
	 * Listener for the events passed on by the forwarding methods below. StartActivity implements
	 * it.
	 */
	public interface DoyogSDKCallBack
	{
		
		void RespDeviceItem(String deviceID,String device_alias);
        void RespDeviceNetworkStatus(String deviceID,int status);
        void RespDeviceNotifyStatus(String deviceID,int getType,int notifyStatus);
        void GetAudioStreamData(String deviceID,byte[] audio_data,int len);
        void GetVideoStreamData(String deviceID,byte[] video_data,int len,int frame_type,int video_mode, int width_height);
        void RespCurrentDownloadFileBytes(String deviceID,String filename, int total_bytes, int download_bytes);
        void RespDevicePushNotify(String deviceID,int notifyStatus,String ref_notify);
	}
    
	public  DoyogAPI()
	{
	}
	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * constructor is public too, so separate instances can still be made.
	 */
	public static DoyogAPI getInstance()
	{
 		if (doyogAPI == null) 
 		{
 			doyogAPI = new DoyogAPI();
 			
 		}
 		
 		return doyogAPI;
 	}
	/**
	 * Only one listener is held. setSDKCallBak replaces any earlier one, and passing null stops
	 * all forwarding.
	 */
	public DoyogSDKCallBack mSelf=null;
	 public void setSDKCallBak(DoyogSDKCallBack obj){
		  mSelf=obj;
	  }
	
	 /**
	  * Each forwarder checks mSelf first, so events that arrive before a listener is set, or after
	  * it is cleared, are dropped.
	  */
	 public void RespDeviceItemCB(String deviceID,String device_alias){
		  
         if(mSelf != null)
        	 mSelf.RespDeviceItem(deviceID,device_alias);
        	
	    }
	
	
	 public void RespDeviceNetworkStatusCB(String deviceID, int status){
		   if(mSelf != null)
			   mSelf.RespDeviceNetworkStatus(deviceID,status);
	 }
	 
	 public void RespDeviceNotifyStatusCB(String deviceID, int getType, int notifyStatus){
		   if(mSelf != null)
			   mSelf.RespDeviceNotifyStatus(deviceID,getType,notifyStatus);
	 }
	 
	 public void RespDevicePushNotifyCB(String deviceID, int notifyStatus, String jsonvalue){
		   if(mSelf != null)
			   mSelf.RespDevicePushNotify(deviceID,notifyStatus,jsonvalue);
	 }
	 
	 
	 public void AudioStreamData(String deviceID, byte[] audio_data, int len){
		  if(mSelf != null)
			  mSelf.GetAudioStreamData(deviceID,audio_data,len);
	 }
	
	
	
	 /**
	  * Arguments pass by position, so size_type arrives as frame_type, data_type as video_mode and
	  * timestamp as width_height.
	  */
	 public void VideoStreamData(String deviceID, byte[] video_data, int len, int size_type, int data_type, int timestamp){
		  if(mSelf != null)
			  mSelf.GetVideoStreamData(deviceID,video_data,len,size_type,data_type,timestamp);
	 }
	
	
	 public void CurrentDownloadFileBytes(String deviceID, String filename, int total_bytes, int download_bytes){
        if(mSelf != null)
		      mSelf.RespCurrentDownloadFileBytes(deviceID,filename,total_bytes,download_bytes);
	 } 
	 /**
	  * Passes devId, ssid and password, in that order, to DoyogLibStartToneLink.
	  */
	 public void DoyogLib_StartSmartLink(String devId,String ssid,String password) 
	 { 
	        String wifi_info = devId+"#"+ssid; 
	        DoyogLibStartToneLink(devId,ssid,password);
	        return; 
	  }
	
	  public void DoyogLib_StopSmartLink()
	  {
	  }
}
