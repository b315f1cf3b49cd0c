/*
 * Paints a grey track, then blue over it. The blue is a fill from the left in proportion to
 * progress, or, when progress is negative, a quarter-width block placed by the uptime clock that
 * redraws itself every 50 ms.
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.quamera.ttcam.R;

/**
 * A flat bar: setProgress(0..100) fills that share of it; -1 shows it waiting (a block sweeping across).
 */
public class RectProgressBar extends View {
	private int progress;
	private final Paint paint = new Paint();

	public RectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(getResources().getColor(R.color.views_line_color));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(getResources().getColor(R.color.text_blue_color));
		if (progress < 0) {
			// The block moves from -w/4 to w in each 1500 ms cycle. For example, with w=400 and
			// 750 ms into the cycle, 750*500/1500 - 100 gives x=150.
			int x = (int) (SystemClock.uptimeMillis() % 1500 * (w + w / 4) / 1500) - w / 4;
			canvas.drawRect(x, 0, x + w / 4, h, paint);
			postInvalidateDelayed(50);
		} else {
			canvas.drawRect(0, 0, w * progress / 100, h, paint);
		}
	}
}
