/*
 * Static helpers shared across the app: storage paths under the external storage root, timestamped
 * media file names, a string preference store named "ipc", app language switching, a shutter click
 * sound, bitmap loading from a path, device message notifications and a foreground check.
 * chooseLanguage reads the "currLan" value that setValueToPrefrence stores. MessageNotify bumps
 * the shared notifyId before each post, so every notification gets a fresh id. The public mutable
 * statics (CUR_MODE, isBackRunning, screen size, paths) are process-wide state that any caller can
 * read or overwrite.
 */
package com.quamera.ipc.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.quamera.ipc.activity.TempActivity;
import com.quamera.ttcam.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
	/**
	 * MessageNotify increments this before posting, so the first notification uses id 2 and later
	 * ones do not replace earlier ones.
	 */
	public static int notifyId = 1;
	
	public static int CUR_MODE = 1;
	
	//是否已切换后台
	public static boolean isBackRunning = false;
	
	/**
	 * Built once when the class loads. Each path ends with "/" so callers can append a file name
	 * directly.
	 */
	public static String WORK_PATH = Environment.getExternalStorageDirectory() + "/TTCam/";
	public static String DEVICE_QRCODE_PATH = Environment.getExternalStorageDirectory() + "/TTCam/qrcode/";
	public static String DEVICE_Thumbnail_PATH = Environment.getExternalStorageDirectory() + "/TTCam/thumbnail/";
	public static String LOCAL_DATA_PATH = Environment.getExternalStorageDirectory() + "/TTCam/ttcam/download/";
	public static String DEVICE_RINGING_PATH = Environment.getExternalStorageDirectory() + "/TTCam/ringing/";
	public static String APP_LOG_PATH = Environment.getExternalStorageDirectory() + "/TTCam/logs/";
	
	/**
	 * Produces month and day with Chinese unit characters, e.g. "03月14日 09:05", using the default
	 * locale at construction time.
	 */
	public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM月dd日 HH:mm");
	
	public static void main(String[] args) {
		System.out.println(mdSdf.format(new Date()));
	}
	
	public static String getCurrentTime(String format)
	{
		Date date = new Date();
        // Uses the current default locale, which chooseLanguage can change.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String currentTime = sdf.format(date);
        return  currentTime ;
	}
	
	public static String getCurrentTime()
	{
		// Fourteen digits: year, month, day, hour, minute, second.
		return getCurrentTime("yyyyMMddHHmmss");
	}
	
	public static int PRODUCT_TYPE = -268374014; 
	
	public static int SCREEN_WIDTH = 1080;
	public static int SCREEN_HEIGHT = 1920;
		
	public static String getPhotoName() {
		String currTime = getCurrentTime("yyyyMMddHHmmss");
		Random ra =new Random();
		// nextInt(8999) yields 0..8998, so the suffix is always a four-digit number from 1000 to
		// 9999. This lowers the chance of clashes between shots taken in the same second.
		int i = ra.nextInt(8999) + 1000;
		// Builds yyyy_MM_ddHHmmss_NNNN.jpg. There is no separator between the day and the time.
		return new StringBuilder(currTime.substring(0, 4)).append("_").
				append(currTime.substring(4, 6)).append("_").
				append(currTime.substring(6, 8)).append(currTime.substring(8)).
				append("_").append(String.valueOf(i)).append(".jpg").toString();
	}
	
	public static String getVideoName() {
		String currTime = getCurrentTime("yyyyMMddHHmmss");
		Random ra =new Random();
		int i = ra.nextInt(8999) + 1000;
		// Same layout as getPhotoName but with the .avi extension.
		return new StringBuilder(currTime.substring(0, 4)).append("_").
				append(currTime.substring(4, 6)).append("_").
				append(currTime.substring(6, 8)).append(currTime.substring(8)).
				append("_").append(String.valueOf(i)).append(".avi").toString();
	}
	
	public static void setValueToPrefrence(Context context, String key, String data)
	{
		// All values live in the app-private "ipc" preference file. commit writes synchronously
		// before returning.
		SharedPreferences sp = context.getSharedPreferences("ipc", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key,data); 
		editor.commit();
	}
	
	public static String getValueFromPrefrence(Context context, String key)
	{
		SharedPreferences sp = context.getSharedPreferences("ipc", Context.MODE_PRIVATE);
		// A key that was never stored yields "", which chooseLanguage treats as Chinese.
		String value = sp.getString(key, "");
		return value;
	}
	
	public static void chooseLanguage(Context baseContext, Context context)
	{
		String currlan = Utils.getValueFromPrefrence(context, "currLan");
		
		// An unset value or "0" selects Chinese, and any other value selects English. Both the JVM
		// default locale and the resource configuration are updated, so formatting and resource
		// lookup agree.
		if("".equals(currlan) || "0".equals(currlan))
		{
			Locale.setDefault(Locale.CHINESE);
			Configuration config = baseContext.getResources().getConfiguration();
			config.locale = Locale.CHINESE;
			baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
		}
		else
		{
			Locale.setDefault(Locale.ENGLISH);
			Configuration config = baseContext.getResources().getConfiguration();
			config.locale = Locale.ENGLISH;
			baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
		}
	}
	
    /**
     * 通知音量不为0时播放快门音
     */
    public static void shootSound(Context context){
        AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the notification stream volume is checked. At zero the shot is silent.
        int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        MediaPlayer shootMP = null;
        if (volume != 0) {
            if (shootMP == null)
            	shootMP = MediaPlayer.create(context,
                        Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            // MediaPlayer.create returns null when the file cannot be opened or prepared. The shot
            // is then silent. Otherwise the player is released once the click has played.
            if (shootMP != null) {
            	// Each call creates its own player, which frees itself after one playback.
            	shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		@Override
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	shootMP.start();
            }
        }
    }
    
    public static Bitmap getLoacalBitmap(String url) {
    	Bitmap bitmap;
        try 
        {
             FileInputStream fis = new FileInputStream(url);
             // decodeStream yields null for data it cannot decode. In that case the method returns
             // null, just as it does for an unreadable file.
             bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
             fis.close();
         } 
        catch (IOException e) 
        {
             e.printStackTrace();
             return null;
        }
        return bitmap;
    } 
    
    @SuppressLint("NewApi")
	public static void MessageNotify(Context context, String devId, String text)
    {
        notifyId++;
    
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager)context.getSystemService(ns);
        
        // Every notification uses request code 0 with the same intent, so they all share one
        // PendingIntent that opens TempActivity.
        Intent intent = new Intent(context, TempActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        
        // Auto-cancel removes the notification when tapped. The text joins the device id and the
        // message.
        Notification n = new Notification.Builder(context)
        .setContentTitle("TT Cam消息")
        .setContentText("设备:" + devId + "," + text)
        .setSmallIcon(R.drawable.icon)
        .setContentIntent(pi)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)  
        .build();
		
        nm.notify(notifyId, n); 
    }
    
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only a process whose name equals the package name counts, so other processes of the app
        // are ignored.
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)&& appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }
	
}
