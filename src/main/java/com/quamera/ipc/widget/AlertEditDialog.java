package com.quamera.ipc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quamera.ttcam.R;

/**
 * A dialog with a text field (and an optional title and line of text above it). The positive button
 * only runs its listener, which reads getMsg() and calls dismiss() when the input is accepted; the
 * negative button closes the dialog, then runs its listener. Call builder() first; the setters return
 * the dialog for chaining.
 */
public class AlertEditDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle, txtContent, btnNeg, btnPos;
	private EditText editMsg;
	private View btnLine;

	public AlertEditDialog(Context context) {
		this.context = context;
	}

	public AlertEditDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_edit, null);
		txtTitle = (TextView) view.findViewById(R.id.alert_edit_title);
		txtContent = (TextView) view.findViewById(R.id.alert_edit_content);
		editMsg = (EditText) view.findViewById(R.id.alert_edit_msg);
		btnNeg = (TextView) view.findViewById(R.id.alert_edit_negative);
		btnPos = (TextView) view.findViewById(R.id.alert_edit_positive);
		btnLine = view.findViewById(R.id.alert_edit_line);
		dialog = AlertDialog.window(context, view);
		return this;
	}

	public AlertEditDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertEditDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertEditDialog setContent(String content) {
		txtContent.setText(content);
		txtContent.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertEditDialog setMsg(String msg) {
		editMsg.setText(msg);
		return this;
	}

	public AlertEditDialog setEmptyMsg() {
		editMsg.setText("");
		return this;
	}

	public String getMsg() {
		return editMsg.getText().toString();
	}

	public AlertEditDialog setPositiveButton(String text, OnClickListener listener) {
		btnPos.setText(text);
		btnPos.setVisibility(View.VISIBLE);
		btnPos.setOnClickListener(listener);
		return this;
	}

	public AlertEditDialog setNegativeButton(String text, final OnClickListener listener) {
		btnNeg.setText(text);
		btnNeg.setVisibility(View.VISIBLE);
		btnNeg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		if (btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE) {
			btnLine.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
