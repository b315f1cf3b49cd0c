/*
 * Builds DeviceQrcodeActivity for a device id and checks that the code it shows turns back into
 * that id: the bitmap's pixels are decoded with ZXing and the text is passed through
 * DoyogLibGetAsciiStringOfQRCode. It also checks that the code is saved as QrCode_<id>.png in
 * DEVICE_QRCODE_PATH, and that an id with no code gives a toast, no image and no file.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamera.ipc.Jobs;
import com.quamera.ipc.util.Utils;
import com.quamera.ttcam.R;
import com.velrenor.sdk.DoyogAPI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode draws real pixels into bitmaps, which ZXing needs to find the code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceQrcodeJobTest {

	static Activity open(String deviceId) throws Exception {
		// StartActivity makes the app's folders.
		new File(Utils.DEVICE_QRCODE_PATH).mkdirs();
		return Jobs.open(new Intent(RuntimeEnvironment.getApplication(), DeviceQrcodeActivity.class)
				.putExtra("deviceId", deviceId));
	}

	@Test
	public void theCodeShownAndSavedGivesTheDeviceIdBack() throws Exception {
		Activity qr = open("TT100001");
		File saved = new File(Utils.DEVICE_QRCODE_PATH + "QrCode_TT100001.png");
		assertEquals(true, saved.length() > 0);
		Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable()).getBitmap();
		// The code is drawn 720 pixels square; getPixels copies its ARGB rows with a stride of 720
		// for RGBLuminanceSource.
		assertEquals(720, shown.getWidth());
		int[] pixels = new int[720 * 720];
		shown.getPixels(pixels, 0, 720, 0, 0, 720, 720);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(720, 720, pixels)))).getText();
		assertEquals("TT100001", DoyogAPI.getInstance().DoyogLibGetAsciiStringOfQRCode(text));
	}

	@Test
	public void aDeviceWithoutACodeIsRefused() throws Exception {
		// TT199999 has no code to show.
		Activity qr = open("TT199999");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qrcode_createfail),
				ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable());
		assertFalse(new File(Utils.DEVICE_QRCODE_PATH + "QrCode_TT199999.png").exists());
	}
}
