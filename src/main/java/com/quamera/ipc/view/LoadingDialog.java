package com.quamera.ipc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A waiting dialog showing the given layout (dialog_loading) on a transparent window.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		show();
	}

	/** Dialog.dismiss() does nothing when the dialog is not showing. */
	public void closeDialog() {
		dismiss();
	}
}
