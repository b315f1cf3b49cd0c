/*
 * builder() inflates the sheet layout and wraps it in a title-less dialog pinned to the window's
 * bottom, at full width, with a transparent background. The setters and addSheetItem fill that
 * dialog in, and they depend on the fields builder() assigns. Each item is added below the earlier
 * ones, after a one-pixel divider.
 */
package com.quamera.ipc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.ttcam.R;

/**
 * A sheet of choices along the bottom of the screen, with a cancel button under them. A tap on an item
 * closes the sheet, then runs that item's listener. Call builder() first; the setters return the
 * dialog for chaining.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout items;
	/**
	 * Counts the items added so far, so it also holds the position of the latest item.
	 */
	private int count;

	public enum SheetItemColor {
		Blue(0xFF1E78DC);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which: the item's position in the sheet, from 1. */
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
		txtTitle = (TextView) view.findViewById(R.id.sheet_title);
		items = (LinearLayout) view.findViewById(R.id.sheet_items);
		// The cancel button only closes the sheet and runs no item listener.
		view.findViewById(R.id.sheet_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		// Android rejects window features requested after content is set, so this has to come
		// before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Sizing the window itself makes the sheet span the screen width instead of the default
		// dialog width.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Pre-increment numbers the first item 1, the second 2, and so on.
		final int which = ++count;
		float density = context.getResources().getDisplayMetrics().density;
		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(R.color.views_line_color));
		items.addView(line, LayoutParams.MATCH_PARENT, 1);
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(color.color);
		item.setGravity(Gravity.CENTER);
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The sheet is dismissed before the item's listener is called.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		// The 48dp row height is converted to pixels and truncated. For example, density 2.75
		// gives 132.
		items.addView(item, LayoutParams.MATCH_PARENT, (int) (48 * density));
		return this;
	}

	public void show() {
		dialog.show();
	}
}
