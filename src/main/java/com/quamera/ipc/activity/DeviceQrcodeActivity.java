/*
 * Shows the device named by the "deviceId" extra as a QR code image. onCreate asks the SDK for the
 * code's text, renders it to a 720 by 720 PNG file under Utils.DEVICE_QRCODE_PATH, then loads that
 * file back into the image view, all on the UI thread while the screen is being created.
 */
package com.quamera.ipc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.QRCodeUtil;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

public class DeviceQrcodeActivity extends BaseActivity {
	private TitleBarView qrcode_title_bar;
	
	private ImageView qrcodeImg;
	
	private String deviceId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_qrcode);
		
		deviceId =  getIntent().getStringExtra("deviceId");
		// Must run before the image is set below, because it looks up qrcodeImg.
		initView();
		
		// One file name per device: device "A1" gives "QrCode_A1.png".
		String fileName="QrCode_"+deviceId+".png";
		String filePath=Utils.DEVICE_QRCODE_PATH+fileName;
		
		String content = DoyogAPI.getInstance().DoyogLibGetQRCodeOfAsciiString(deviceId);
		// The SDK reports failure as the string "0"; then no image is rendered and the view keeps
		// what the layout gave it.
		if("0".equals(content)){
			ToastMessage(R.string.qrcode_createfail);
		}else{
			QRCodeUtil.createQRImage(content, 720, 720, null, filePath);
			qrcodeImg.setImageBitmap(Utils.getLoacalBitmap(filePath));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	private void initTitleBar() {
		
		qrcode_title_bar = (TitleBarView) findViewById(R.id.qrcode_title_bar);
		qrcode_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		
		qrcode_title_bar.setTitleText(R.string.setting_deviceQrcode);
		qrcode_title_bar.setBtnLeftImage(R.drawable.back);
		qrcode_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		// From KitKat on the status bar is made translucent, so the title bar is pushed down by
		// the status bar's height to stay below it.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			qrcode_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}
	
	public void initView() {
		initTitleBar();
		qrcodeImg = (ImageView) findViewById(R.id.qrcodeImg);
	}
}
