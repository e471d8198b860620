package com.altadex.remotefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.altadex.AppDriver;
import com.altadex.login.AccountSelectActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in fails: the app says why and leads back to the account list. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	private static AlertDialog dialogTitled(int title) {
		String text = RuntimeEnvironment.getApplication().getString(title);
		AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "wrong", true);
		AppDriver.start();
		dialogTitled(R.string.loginfailed).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountSelectActivity.class, AppDriver.follow().getClass());
	}

	@Test
	public void unreachableServerShowsConnectionFailed() throws Exception {
		// a local port that was just freed: nothing listens there
		AppDriver.startServer().stop();
		AppDriver.account(0, "admin", "secret", true);
		AppDriver.start();
		dialogTitled(R.string.connectionfailed);
	}
}
