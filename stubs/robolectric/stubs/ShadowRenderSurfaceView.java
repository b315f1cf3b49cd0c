/*
 * Stand-in for the renderer behind a SurfaceView: Robolectric's own holder hands out no Canvas, so no video
 * frame would be drawn. This holder's lockCanvas() gives a Canvas over a new Bitmap of the view's size (null
 * until the view is laid out, as with a surface not yet made); unlockCanvasAndPost() keeps that Bitmap as the
 * last frame, which a test reads with getLastFrame() (getFrameCount() counts the posted frames). As a surface,
 * it gives no second Canvas until the first is posted: lockCanvas() waits up to a second, then gives null.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowRenderSurfaceView extends ShadowSurfaceView {
	private final Holder holder = new Holder();
	private final Semaphore unlocked = new Semaphore(1);
	private volatile Bitmap drawing, last;
	private volatile int frames;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public Bitmap getLastFrame() {
		return last;
	}

	public int getFrameCount() {
		return frames;
	}

	class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			int w = realView.getWidth(), h = realView.getHeight();
			try {
				if (w <= 0 || h <= 0 || !unlocked.tryAcquire(1, TimeUnit.SECONDS)) {
					return null;
				}
			} catch (InterruptedException e) {
				return null;
			}
			drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			last = drawing;
			frames++;
			unlocked.release();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	}
}
