package com.altadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A SIP account registers when the app starts, the registrar's answer shows in the status and title, and logout unregisters it. */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

	private static String status() {
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static int titleColour(Activity a) {
		return ((TextView) a.findViewById(R.id.id_title)).getCurrentTextColor();
	}

	@Test
	public void startRegistersShowsTheRegistrarsAnswerAndLogoutUnregisters() {
		AppDriver.account(2, "admin", "secret", true);
		Activity a = AppDriver.start();
		AppDriver.sip().registrarAnswered(403);
		AppDriver.idle();
		assertFalse(commondefine.sipRegistrationSuccessfully);
		assertEquals("SIP registration failed", status());
		assertEquals(Color.RED, titleColour(a));

		// the app started again registers again; this time the registrar accepts
		a = AppDriver.start();
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();
		assertTrue(commondefine.sipRegistrationSuccessfully);
		assertTrue(AppDriver.sip().isRegistered());
		assertEquals("Registered to SIP 100@127.0.0.1", status());
		assertEquals(Color.GREEN, titleColour(a));

		// logging out through the settings button unregisters the account
		AppDriver.click(a, R.id.id_image_setting);
		assertFalse(AppDriver.sip().isRegistered());
		assertFalse(commondefine.sipRegistrationSuccessfully);
	}
}
