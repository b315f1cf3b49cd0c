package com.quamera.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: running the main looper while the SDK stand-in's threads call back, and opening screens. */
public final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean holds = condition.getAsBoolean();
			if (holds || System.currentTimeMillis() > end) {
				return holds;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for that long. */
	public static void run(long millis) {
		until(() -> false, millis);
	}

	/** The intent of the screen the app started last, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent of the next screen the app starts, waiting for its threads; null when none comes. */
	public static Intent awaitNext() {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = next()) != null, 10000);
		return next[0];
	}

	/** The phone's own Wi-Fi scan finds nothing (Robolectric's default is null, a phone's an empty list). */
	public static void noWifiScan() {
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
	}

	/** Opens the screen an intent names, as the system would (created, started, resumed). */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
