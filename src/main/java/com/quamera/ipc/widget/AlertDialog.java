/*
 * builder() inflates the alert layout and hands it to window(), which AlertEditDialog also uses,
 * to get a frameless dialog 85% of the screen wide. setTitle, setMsg and the two button setters
 * fill in views that the layout supplies, so every setter depends on builder() having run. Buttons
 * that are never set keep the visibility the layout gives them.
 */
package com.quamera.ipc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.quamera.ttcam.R;

/**
 * A message dialog with an optional title and up to two buttons; either button closes the dialog,
 * then runs its listener. Call builder() first; the setters return the dialog for chaining.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle, txtMsg, btnNeg, btnPos;
	private View btnLine;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		txtTitle = (TextView) view.findViewById(R.id.alert_title);
		txtMsg = (TextView) view.findViewById(R.id.alert_msg);
		btnNeg = (TextView) view.findViewById(R.id.alert_negative);
		btnPos = (TextView) view.findViewById(R.id.alert_positive);
		btnLine = view.findViewById(R.id.alert_line);
		dialog = window(context, view);
		return this;
	}

	/** A dialog without a title or frame that shows view at 85% of the screen's width. */
	static Dialog window(Context context, View view) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The width is truncated to whole pixels. For example, a screen 1080 px wide gives 918.
		dialog.setContentView(view, new LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		return setButton(btnPos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		return setButton(btnNeg, text, listener);
	}

	/**
	 * Both buttons share this. It makes the button visible, and its click closes the dialog first,
	 * then calls the listener with the tapped view.
	 */
	private AlertDialog setButton(TextView btn, String text, final OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		// The divider between the buttons is turned on only when both buttons are visible. Nothing
		// here hides it again.
		if (btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE) {
			btnLine.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
