/*
 * Starts the app from its launcher and checks which screen it lands on. With no accounts it is the
 * empty account list with its add button showing. With a checked account it is
 * ControlsListActivity, logged in against a local server and listing rooms. The @After stops a
 * server only if the test started one.
 */
package com.altadex.remotefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.pushnotification.MyFirebaseMessagingService;
import com.altadex.login.AccountSelectActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stop() {
		if (AppDriver.server != null)
			AppDriver.server.stop();
	}

	@Test
	public void freshInstallReachesAccountSelection() {
		Activity a = AppDriver.start();
		assertEquals(AccountSelectActivity.class, a.getClass());
		assertEquals(0, ((ListView) a.findViewById(R.id.id_list)).getCount());
		assertTrue(a.findViewById(R.id.id_addaccount).isShown());
	}

	@Test
	public void checkedAccountLogsInWithThePushTokenAndListsTheRooms() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		// A token handed to the messaging service before start is sent along with the login, and
		// the server records it as devToken.
		new MyFirebaseMessagingService().onNewToken("push-token");
		Activity a = AppDriver.start();
		assertEquals(ControlsListActivity.class, a.getClass());
		assertEquals("Home", ((TextView) a.findViewById(R.id.id_title)).getText().toString());
		ListView list = a.findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> list.getCount() > 0);
		System.out.println("screen: " + AppDriver.screen(a));
		assertTrue(AppDriver.screen(a).contains("Living room"));
		assertEquals("push-token", AppDriver.server.devToken);
	}

	@Test
	public void aPasswordWithACommaAndASpaceLogsIn() throws Exception {
		AppDriver.startServer();
		// A comma and a space in the password check that the login carries it whole.
		AppDriver.account(0, "guest", "p,w d", true);
		ListView list = AppDriver.start().findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> list.getCount() > 0);
		// Logs out so the poll ends before the server is stopped.
		AppDriver.logOut();
	}
}
