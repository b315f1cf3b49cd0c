/*
 * Launch screen that creates the app's working folders, starts the native camera library on a
 * background thread, and sends the user to the next screen based on the network mode the library
 * reports. The init thread writes shared fields (WIFITYPE, notifyStatus, devItems) and posts
 * message codes to UiHandler. UiHandler runs on the main thread and opens either MainActivity with
 * a device list or PlayerAPActivity for the first online device. The SDK callbacks registered in
 * onCreate fill aliasMap and onlineDeviceId. In AP mode, a device coming online can itself trigger
 * the jump, and every launch finishes this activity.
 */
package com.quamera.ipc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.activity.PlayerAPActivity;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.WIFIUtil;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ttcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StartActivity extends Activity implements DoyogAPI.DoyogSDKCallBack {

    private UiHandler handler;

    private DoyogAPI doyogAPI;
    /**
     * Network state marker. It starts as "INIT", becomes "" when init reports AP mode with no
     * device online yet, or becomes "LAN" or "IP". Only the empty value is tested, in
     * RespDeviceNetworkStatus, to decide whether a newly online device should open the player.
     */
    private String WIFITYPE = "INIT";

    private int MaxItem = 50;
    /**
     * Fixed at 50 slots, the same as the SDK's MAX_DEVICE_ITEMS. Every slot starts null until
     * DoyogLibGetAllDeviceItem fills it, and the list builder skips slots that are still null.
     */
    private DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[MaxItem];
    /**
     * Ids reported online by RespDeviceNetworkStatus, kept in arrival order without duplicates.
     * Index 0 is the device the AP player opens.
     */
    private ArrayList<String> onlineDeviceId = new ArrayList<String>();
    /**
     * Passed to MainActivity. It becomes "1" only when the first field of the push setting has the
     * value 1.
     */
    private String notifyStatus = "0";

    /**
     * Alias per device id, taken from RespDeviceItem. A later report for the same id replaces the
     * earlier alias.
     */
    private HashMap<String, String> aliasMap = new HashMap<String, String>();
    /**
     * Passed to DoyogLibInit. It stays empty if the package lookup fails.
     */
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // The translucent status bar exists only from API 19, so the flag is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_start);

        // When the launcher relaunches the app while its task already exists, this instance is not
        // the task root. Finishing here stops a second start screen, and a second library init,
        // from stacking on the running task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Creates each working folder if it is absent. The mkdirs result is not checked.
        File rootFile = new File(Utils.WORK_PATH);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        File qrcodeFile = new File(Utils.DEVICE_QRCODE_PATH);
        if (!qrcodeFile.exists()) {
            qrcodeFile.mkdirs();
        }

        File thumbnailFile = new File(Utils.DEVICE_Thumbnail_PATH);
        if (!thumbnailFile.exists()) {
            thumbnailFile.mkdirs();
        }

        File ringingFile = new File(Utils.DEVICE_RINGING_PATH);
        if (!ringingFile.exists()) {
            ringingFile.mkdirs();
        }

        File logFile = new File(Utils.APP_LOG_PATH);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.quamera.ipc", 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so messages posted from the init thread and the callbacks do their UI work
        // there. The handler and the callback must both exist before the thread starts, because
        // init uses both.
        handler = new UiHandler();
        doyogAPI = DoyogAPI.getInstance();
        doyogAPI.setSDKCallBak(this);

        TableSDCardFileInfoUtil util = new TableSDCardFileInfoUtil(this);
        util.delete();

        // InitAPiThread is itself a Thread but serves here only as the Runnable of a new Thread.
        // Its run() therefore executes off the main thread, and the native init does not block the
        // UI.
        new Thread(new InitAPiThread()).start();

    }

    /**
     * Runs library init and picks the next screen from the result code by posting a message code
     * to handler.
     */
    class InitAPiThread extends Thread {
        public InitAPiThread() {
        }

        public void run() {
            int lib_init;

            Log.i("DoyogAPI", "------------------InitLib---------------------");

            String userId = Utils.getValueFromPrefrence(StartActivity.this, "USERID");
            String ipAddress = WIFIUtil.getIPAddress(StartActivity.this);
            Log.i("DoyogAPI", "ipAddress:" + ipAddress);
            // On first run there is no stored id, so init gets an empty id. The id the library
            // then reports is saved and reused on later starts.
            if (userId == null || "".equals(userId)) {
                lib_init = doyogAPI.DoyogLibInit(Utils.WORK_PATH, "", ipAddress, 1, versionName);
                userId = doyogAPI.DoyogLibGetLocalUserID();
                Log.i("DoyogAPI", "" + userId);
                Utils.setValueToPrefrence(StartActivity.this, "USERID", userId);
            } else {
                Log.i("DoyogAPI", "" + userId);
                lib_init = doyogAPI.DoyogLibInit(Utils.WORK_PATH, userId, ipAddress, 1,
                        versionName);
            }

            // 获取App Notification状态
            String notifySetting = doyogAPI.DoyogLibGetPushNotifySetting();
            // Expects at least two comma-separated fields in name=value form, and only the first
            // value is used. For example, "a=1,b=0" gives firstValue "1", so notifyStatus becomes
            // "1". A null or empty setting leaves it at "0".
            if (notifySetting == null || "".equals(notifySetting)) {
            } else {
                Log.i("DoyogAPI", "" + notifySetting);
                String firstField = notifySetting.split(",")[0];
                String secondField = notifySetting.split(",")[1];
                String firstValue = firstField.split("=")[1];
                String secondValue = secondField.split("=")[1];
                if ("1".equals(firstValue)) {
                    notifyStatus = "1";
                }
            }

            // Called on every path, before the init result is checked.
            doyogAPI.DoyogLibStartDecVideo(3);

            // Code 0 posts message 3, the network error dialog. Codes the log does not name are
            // only logged, and the app stays on this screen.
            if (lib_init == 0) {
                Log.i("DoyogAPI", "Lib Init result: LIB_UNKNOWN_NETWORK_MODE");
                handler.sendEmptyMessage(3);
            } else if (lib_init == -268374015) {
                Log.i("DoyogAPI", "Lib Init result: LIB_NOVATEK_NETWORK_MODE");
            } else if (lib_init == -268374014) {
                Log.i("DoyogAPI", "Lib Init result: LIB_AP_WLAN_NETWORK_MODE");
                // If a device already came online during init, message 2 opens its player now.
                // Otherwise WIFITYPE becomes "", so RespDeviceNetworkStatus opens the player once
                // the first device reports.
                if (onlineDeviceId.size() > 0) {
                    handler.sendEmptyMessage(2);
                } else {
                    WIFITYPE = "";
                }
            } else if (lib_init == -268374013) {
                Log.i("DoyogAPI", "Lib Init result: LIB_LN_WLAN_NETWORK_MODE");
                WIFITYPE = "LAN";
                // The LAN and IP paths fill devItems before posting message 1, which reads
                // devItems to build the list.
                doyogAPI.DoyogLibGetAllDeviceItem(devItems);
                handler.sendEmptyMessage(1);
            } else if (lib_init == -268374012) {
                Log.i("DoyogAPI", "Lib Init result: LIB_IP_WLAN_NETWORK_MODE");
                WIFITYPE = "IP";
                doyogAPI.DoyogLibGetAllDeviceItem(devItems);
                handler.sendEmptyMessage(1);
            } else {
                Log.i("DoyogAPI", "Lib Init result: " + lib_init);
            }
        }
    }

    class UiHandler extends Handler {
        public UiHandler() {
        }

        public UiHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 opens an empty list, 1 opens the device list or the AP player, 2 opens the
            // AP player, and 3 shows the error dialog.
            switch (msg.what) {
                case 0:

                    ArrayList<DeviceInfo> emptyDeviceList = new ArrayList<DeviceInfo>();
                    Intent emptyListIntent = new Intent(StartActivity.this, MainActivity.class);
                    emptyListIntent.putExtra("deviceList", emptyDeviceList);
                    emptyListIntent.putExtra("notifyStatus", notifyStatus);
                    startActivity(emptyListIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    StartActivity.this.finish();
                    break;
                case 1://获取设备列表
                    String connectSSID = WIFIUtil.getConnectedSSID(StartActivity.this);
                    // Opens the AP player only when the connected SSID is the empty string (not
                    // null) and at least one device is online. Otherwise the device list is shown.
                    if (connectSSID != null && "".equals(connectSSID) && onlineDeviceId.size() > 0) {
                        // Static mode flag, set to 1 on the player paths and 2 on the list path.
                        Utils.CUR_MODE = 1;
                        Log.i("DoyogAPI", "PlayerAPActivity");
                        Intent loIntent = new Intent(StartActivity.this, PlayerAPActivity.class);
                        loIntent.putExtra("deviceId", onlineDeviceId.get(0));
                        loIntent.putExtra("deviceType", 1);
                        // Falls back to an empty alias when RespDeviceItem never reported one for
                        // this id.
                        loIntent.putExtra("deviceAlias", aliasMap.get(onlineDeviceId.get(0)) == null ? ""
                                : aliasMap.get(onlineDeviceId.get(0)));
                        startActivity(loIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        StartActivity.this.finish();
                    } else {

                        Utils.CUR_MODE = 2;
                        ArrayList<DeviceInfo> deviceInfo = new ArrayList<DeviceInfo>();
                        // Walks all 50 slots and turns each filled one into a DeviceInfo, in slot
                        // order. A device is marked online when its id is in onlineDeviceId. For
                        // example, slots [A, null, B] with only B online give [A offline, B
                        // online].
                        for (int i = 0; i < devItems.length; i++) {
                            if (devItems[i] != null) {
                                Log.i("DoyogAPI", "---IP---DEVICE:" + devItems[i].deviceId + "-" + devItems[i].deviceAlias);
                                DeviceInfo dInfo = new DeviceInfo();
                                dInfo.setDeviceAlias(devItems[i].deviceAlias);
                                dInfo.setDeviceId(devItems[i].deviceId);
                                if (onlineDeviceId.contains(devItems[i].deviceId)) {
                                    dInfo.setOnLine(true);
                                }
                                deviceInfo.add(dInfo);
                            }
                        }
                        // An empty list is only logged, and MainActivity still opens with it.
                        if (deviceInfo.size() == 0) {
                            Log.i("DoyogAPI", "");
                        }
                        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                        mainIntent.putExtra("deviceList", deviceInfo);
                        mainIntent.putExtra("notifyStatus", notifyStatus);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // Finishing after the launch takes this screen off the back stack, so Back
                        // does not return to it.
                        StartActivity.this.finish();
                    }


                    break;
                case 2://AP 模式
                    Utils.CUR_MODE = 1;
                    Log.i("DoyogAPI", "PlayerAPActivity");
                    Intent loIntent = new Intent(StartActivity.this, PlayerAPActivity.class);
                    // get(0) is safe here because both senders post 2 only when onlineDeviceId is
                    // non-empty. The init thread checks the size first, and the callback adds the
                    // id before posting.
                    loIntent.putExtra("deviceId", onlineDeviceId.get(0));
                    loIntent.putExtra("deviceType", 1);
                    loIntent.putExtra("deviceAlias", aliasMap.get(onlineDeviceId.get(0)) == null ? ""
                            : aliasMap.get(onlineDeviceId.get(0)));
                    startActivity(loIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    StartActivity.this.finish();
                    break;
                case 3:
                    showNetErrorDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the error with a single button. The button opens the airplane mode settings screen and
     * closes this activity.
     */
    public void showNetErrorDialog() {

        AlertDialog builder = new AlertDialog(this).builder().setMsg(getResources().getString(R.string.network_error))
                .setNegativeButton(getResources().getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public void RespDeviceItem(String deviceID, String device_alias) {
        aliasMap.put(deviceID, device_alias);
    }

    @Override
    public void RespDeviceNetworkStatus(String deviceID, int status) {

        Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + deviceID + ",status:" + status);
        // The status value is only logged, and any report counts as online. A repeated id is
        // ignored, and each new id posts message 2 while WIFITYPE is "".
        if (!onlineDeviceId.contains(deviceID)) {
            onlineDeviceId.add(deviceID);
            if ("".equals(WIFITYPE)) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The remaining callbacks are empty because this screen does not use notify, stream or
     * download events.
     */
    @Override
    public void RespDeviceNotifyStatus(String deviceID, int getType,
                                       int notifyStatus) {

    }

    @Override
    public void GetAudioStreamData(String deviceID, byte[] audio_data, int len) {

    }

    @Override
    public void GetVideoStreamData(String deviceID, byte[] video_data, int len,
                                   int frame_type, int video_mode, int width_height) {

    }

    @Override
    public void RespCurrentDownloadFileBytes(String deviceID, String filename,
                                             int total_bytes, int download_bytes) {

    }

    @Override
    public void RespDevicePushNotify(String deviceID, int notifyStatus,
                                     String ref_notify) {

    }

}
