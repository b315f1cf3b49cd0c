package com.quamera.ipc.view.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.quamera.ttcam.R;

/**
 * A vertical wheel of an adapter's items, five in view, the middle one current. Dragging and flinging
 * scroll it; on release it settles on the nearest item with the scroller's interpolator. A cyclic
 * wheel wraps from its last item to its first and back.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_MS = 400;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	/** How far (pixels) the items are drawn below their resting place; always under one item. */
	private int offset;
	private int lastScrollY;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private final GestureDetector detector;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable animator = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			doScroll(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (more) {
				handler.postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				handler.removeCallbacks(animator);
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				handler.post(animator);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		invalidate();
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are ignored on another. */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** The interpolator of the settling scroll. */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/** Moves the items down by delta pixels (up when negative), changing the current item per item height. */
	private void doScroll(int delta) {
		offset += delta;
		int count = adapter.getItemsCount();
		int item = currentItem - offset / itemHeight;
		if (cyclic) {
			item = (item % count + count) % count;
			offset %= itemHeight;
		} else if (item < 0 || item >= count) {
			item = item < 0 ? 0 : count - 1;
			offset = 0;
		} else {
			offset %= itemHeight;
		}
		currentItem = item;
		invalidate();
	}

	/** Scrolls to the nearest item's resting place. */
	private void justify() {
		int d = -offset;
		if (offset > itemHeight / 2) {
			d += itemHeight;
		} else if (offset < -itemHeight / 2) {
			d -= itemHeight;
		}
		if (d == 0) {
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, d, SETTLE_MS);
		handler.post(animator);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2, count = adapter.getItemsCount();
		int blue = getResources().getColor(R.color.text_blue_color);
		paint.setColor(blue);
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		float baseline = center + offset - (paint.descent() + paint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? blue : getResources().getColor(R.color.text_grey_color));
			canvas.drawText(adapter.getItem(index), getWidth() / 2, baseline + i * itemHeight, paint);
		}
	}
}
