/*
 * Builds an AlertEditDialog in a Robolectric activity and finds the shown Dialog through
 * ShadowDialog. It then clicks the two buttons. The positive one runs its listener, which reads
 * back the message set with setMsg, and the dialog stays showing. The negative one closes the
 * dialog.
 */
package com.quamera.ipc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quamera.ttcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertEditDialogTest {

	@Test
	public void positiveButtonLeavesItOpenNegativeButtonClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AlertEditDialog editDialog = new AlertEditDialog(activity);
		// A one-slot array lets the anonymous listener pass its result out, since it can only
		// capture final locals.
		final String[] read = new String[1];
		editDialog.builder().setTitle("t").setMsg("abc")
				.setPositiveButton("ok", new View.OnClickListener() {
					public void onClick(View v) {
						read[0] = editDialog.getMsg();
					}
				}).setNegativeButton("no", new View.OnClickListener() {
					public void onClick(View v) {
					}
				}).show();
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.alert_edit_positive).performClick();
		assertEquals("abc", read[0]);
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.alert_edit_negative).performClick();
		assertFalse(dialog.isShowing());
	}
}
