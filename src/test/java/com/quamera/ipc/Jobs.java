package com.quamera.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

	/** Opens the screen an intent names, as the system would (created, started, resumed). */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
