/*
 * The host's start, not a test: Robolectric stands in for the phone. It launches StartActivity with the
 * launcher's intent, runs the app until it has opened its next screen, prints which screen that is and what it
 * shows, and saves a picture of it as target/start.png. The camera SDK stand-in's -Dstandin.mode (IP, AP,
 * none) picks the phone's network. README: mvn -B -q test -Dtest=stubs.AppStart -Dstandin.mode=AP
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.quamera.ipc.StartActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		Activity screen = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			run(3000);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			show(dialog.getWindow().getDecorView(), "  ");
		}
		show(root, "  ");
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		drawSurfaces(root, new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Prints the texts on screen, the rows of lists and the frames drawn on video surfaces. */
	private static void show(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) v).getText());
		} else if (v instanceof SurfaceView) {
			ShadowRenderSurfaceView s = Shadow.extract(v);
			System.out.println(indent + "video: " + s.getFrameCount() + " frames drawn");
		}
		if (v instanceof ListView) {
			System.out.println(indent + "list of " + ((ListView) v).getCount() + " rows:");
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				show(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	/** A SurfaceView's frames are not part of the view tree's drawing: put the last one where the view is. */
	private static void drawSurfaces(View v, Canvas canvas) {
		if (v instanceof SurfaceView && v.getVisibility() == View.VISIBLE) {
			Bitmap frame = ((ShadowRenderSurfaceView) Shadow.extract(v)).getLastFrame();
			int[] at = new int[2];
			v.getLocationInWindow(at);
			if (frame != null) {
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}
}
