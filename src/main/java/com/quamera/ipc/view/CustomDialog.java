package com.quamera.ipc.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the app's own look; only its Builder type is named (DeviceSDcardActivity keeps an
 * unassigned field of it).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
	}
}
