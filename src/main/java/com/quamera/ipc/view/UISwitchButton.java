package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quamera.ttcam.R;

/**
 * An on/off switch: a rounded track (blue when checked, grey when not) with a white knob; a tap
 * toggles it.
 */
public class UISwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(getResources().getColor(isChecked() ? R.color.text_blue_color : R.color.views_line_color));
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2 * density, paint);
	}
}
