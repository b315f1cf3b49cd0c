package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.quamera.ttcam.R;

/**
 * An on/off switch: a rounded track (blue when checked, grey when not) with a white knob, and its
 * text (android:text) as the label right of the track; a tap toggles it.
 */
public class UISwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
		// The track takes the left 50dp, and the label starts 8dp after it.
		setPadding(getPaddingLeft() + (int) (58 * density), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		setMinHeight((int) (30 * density));
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = 50 * density, h = 30 * density, r = h / 2, top = (getHeight() - h) / 2;
		paint.setColor(getResources().getColor(isChecked() ? R.color.text_blue_color : R.color.views_line_color));
		canvas.drawRoundRect(0, top, w, top + h, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? w - r : r, top + r, r - 2 * density, paint);
	}
}
