/*
 * Opens the TV control and presses the channel set button. It types 12 into the dialog and checks
 * that OK sends ch with value 12 for TV1.
 */
package com.altadex.subview.tvremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVRemoteActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void channelDialogSendsTheNumber() {
		Activity a = AppDriver.control("Living room", "TV");
		assertEquals(TVRemoteActivity.class, a.getClass());
		a.findViewById(R.id.id_chset).performClick();
		// The latest dialog is cast to AlertDialog so that its positive button can be fetched and
		// pressed below.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("12");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.sent("key=ch,objIds=TV1,value=12");
	}
}
