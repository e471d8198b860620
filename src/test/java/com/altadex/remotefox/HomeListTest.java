/*
 * Each test runs against a logged-in home list: the @Before gets the home screen from
 * AppDriver.home and the @After logs out with AppDriver.logOut. The server held in
 * AppDriver.server is stopped only once, after the whole class. The private helpers read the title
 * text, the drawable resource behind a row's icon, and the lower text line of the "Greeting" row.
 * Tests wait on these readings while navigation and server-side value changes take effect.
 */
package com.altadex.remotefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.JSonParser;
import com.altadex.login.AccountSelectActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home list after login: browsing, live values and logout, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
	/**
	 * The home list screen, replaced before every test.
	 */
	private Activity a;

	@Before
	public void logIn() throws Exception {
		a = AppDriver.home();
	}

	@After
	public void logOut() {
		AppDriver.logOut();
	}

	/**
	 * Stopped once per class, so all tests in the class share the same server.
	 */
	@AfterClass
	public static void stop() {
		AppDriver.server.stop();
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.id_title)).getText().toString();
	}

	/**
	 * The background's Robolectric shadow reports which drawable resource it was created from, so
	 * the icon can be compared with R.drawable ids.
	 */
	private int icon(View row) {
		return shadowOf(row.findViewById(R.id.id_image_mainview).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensARoomGoesBackAndHome() {
		AppDriver.tap(a, "Living room");
		AppDriver.waitUntil(() -> title().equals("Living room"));
		// the room's objects with their values: the dimmer is on, the ceiling light off
		assertEquals(R.drawable.dimlighton, icon(AppDriver.row(a, "Dimmer")));
		assertEquals(R.drawable.light, icon(AppDriver.row(a, "Ceiling light")));
		a.findViewById(R.id.id_back).performClick();
		AppDriver.waitUntil(() -> title().equals("Home"));
		AppDriver.tap(a, "Kitchen");
		AppDriver.waitUntil(() -> title().equals("Kitchen"));
		a.findViewById(R.id.id_image_homebtn).performClick();
		AppDriver.waitUntil(() -> title().equals("Home"));
		assertEquals("Garden", ((TextView) AppDriver.row(a, "Garden").findViewById(R.id.id_controltitle)).getText().toString());
		assertTrue(a.findViewById(R.id.id_image_setting).isShown());
	}

	@Test
	public void aValueChangedOnTheServerShowsInTheList() {
		AppDriver.tap(a, "Living room");
		AppDriver.waitUntil(() -> greeting().equals("Welcome home"));
		// A value changed on the server side only reaches the row through the app's poll, so the
		// test waits instead of asserting at once.
		AppDriver.server.setValue("TXT1", "ct", "Dinner is ready");
		AppDriver.waitUntil(() -> greeting().equals("Dinner is ready"));
	}

	private String greeting() {
		return ((TextView) AppDriver.row(a, "Greeting").findViewById(R.id.id_controltitleDown)).getText().toString();
	}

	@Test
	public void settingsImageLogsOutToTheAccountList() {
		a.findViewById(R.id.id_image_setting).performClick();
		assertTrue(a.isFinishing());
		assertEquals(AccountSelectActivity.class, AppDriver.follow().getClass());
		// Idles the main looper so the logout's queued work runs before the poll flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(JSonParser.m_bDrivePoll);
	}
}
