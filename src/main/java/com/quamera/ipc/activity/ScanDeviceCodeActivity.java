package com.quamera.ipc.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;

import java.util.List;

/**
 * Adding a device: scans the device's QR code (the one DeviceQrcodeActivity shows) with the camera
 * and opens DeviceAddTabActivity with its ID; the button opens it to type the ID instead.
 */
public class ScanDeviceCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener
{
	private Camera camera;

	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_device_code);

		TitleBarView scan_title_bar = (TitleBarView) findViewById(R.id.scan_title_bar);
		scan_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		scan_title_bar.setTitleText(R.string.scan_device_code);
		scan_title_bar.setBtnLeftImage(R.drawable.back);
		scan_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		((SurfaceView) findViewById(R.id.scan_surface)).getHolder().addCallback(this);
		findViewById(R.id.scan_input_btn).setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		}
		catch (Exception e)
		{
			// No usable camera: the ID can still be typed.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
		{
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (!decodeFrame(data, size.width, size.height))
		{
			// One frame at a time, so decoding never falls behind the preview.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one NV21 preview frame; on a QR code, opens DeviceAddTabActivity with the device ID
	 * it holds and returns true.
	 */
	public boolean decodeFrame(byte[] data, int width, int height)
	{
		String text;
		try
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		}
		catch (ReaderException e)
		{
			return false;
		}
		openDeviceAdd(DoyogAPI.getInstance().DoyogLibGetAsciiStringOfQRCode(text));
		return true;
	}

	@Override
	public void onClick(View v)
	{
		openDeviceAdd(null);
	}

	// A null ID leaves the field empty for typing.
	private void openDeviceAdd(String deviceId)
	{
		Intent intent = new Intent(this, DeviceAddTabActivity.class);
		if (deviceId != null)
		{
			intent.putExtra("deviceId", deviceId);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}
}
