/*
 * Each test starts the app with a checked account against a local server and waits for the app's
 * reaction. A wrong password brings a "login failed" dialog, and a port nothing listens on brings
 * "connection failed". Logging in again after the server was replaced while logged out must start
 * a working poll. dialogTitled polls until the latest alert dialog carries the wanted title, and
 * the @After stops the server held in AppDriver.server.
 */
package com.altadex.remotefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.login.AccountSelectActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import homeserver.HomeServer;

/** Logging in fails: the app says why and leads back to the account list. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	private static AlertDialog dialogTitled(int title) {
		String text = RuntimeEnvironment.getApplication().getString(title);
		// Waits for both a dialog and the right title, so an earlier dialog with another title
		// does not satisfy the check.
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
		// The neutral button dismisses the failure dialog, and the looper is idled so the return
		// to the account list has started before follow reads it.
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

	@Test
	public void aLoginAfterTheServerWentDownWhileLoggedOutPollsAgain() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity home = AppDriver.start();
		AppDriver.tap(home, "Living room");
		home.findViewById(R.id.id_image_setting).performClick();
		ListView rows = AppDriver.follow().findViewById(R.id.id_list);
		// Stops and replaces the server while the app is logged out; the new one listens on the
		// same AppDriver.port.
		AppDriver.server.stop();
		AppDriver.server = new HomeServer();
		AppDriver.server.start(AppDriver.port);
		// Logging in again through the row's arrow has to poll the new server, which shows when a
		// value set there reaches the Greeting row.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.id_image_transview).performClick();
		Activity a = AppDriver.follow();
		AppDriver.tap(a, "Living room");
		AppDriver.server.setValue("TXT1", "ct", "Dinner is ready");
		AppDriver.waitUntil(() -> ((TextView) AppDriver.row(a, "Greeting").findViewById(R.id.id_controltitleDown))
			.getText().toString().equals("Dinner is ready"));
		// Ends the session before the @After stops the server.
		AppDriver.logOut();
	}
}
