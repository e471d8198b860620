package com.altadex.subview.tvremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVRemoteActivityTest {
	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void channelDialogSendsTheNumber() throws Exception {
		AppDriver.startServer();
		Activity a = AppDriver.control("Living room", "TV");
		assertEquals(TVRemoteActivity.class, a.getClass());
		a.findViewById(R.id.id_chset).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("12");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.sent("key=ch,objIds=TV1,value=12");
	}
}
