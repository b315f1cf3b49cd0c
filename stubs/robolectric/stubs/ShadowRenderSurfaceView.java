/*
 * Stand-in for the renderer behind a SurfaceView: Robolectric's own holder hands out no Canvas, so no video
 * frame would be drawn. This holder's lockCanvas() gives a Canvas over a new Bitmap of the view's size (null
 * until the view is laid out, as with a surface not yet made); unlockCanvasAndPost() keeps that Bitmap as the
 * last frame, which a test reads with getLastFrame() (getFrameCount() counts the posted frames).
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowRenderSurfaceView extends ShadowSurfaceView {
	private final Holder holder = new Holder();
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
			if (w <= 0 || h <= 0) {
				return null;
			}
			drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			last = drawing;
			frames++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	}
}
