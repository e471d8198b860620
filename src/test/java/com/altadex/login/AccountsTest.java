/*
 * Drives the account screens through Robolectric by clicking real views, following each started
 * activity with AppDriver.follow, then checking toasts, the list's rendered text and what
 * PROFILE_DB, DOORSTATION_DB, CAMERA_DB, DTMF_DB and APPDATA_DB return. Profiles are either seeded
 * with AppDriver.account or typed in through addScreen. addScreen must be called with the account
 * list in front and returns the add screen with login, password and IP filled, leaving title, SIP
 * fields and port to the caller. Tests that need a home server start one with
 * AppDriver.startServer, which is kept in the shared static AppDriver.server until the @After
 * method stops it.
 */
package com.altadex.login;

import static com.altadex.AppDriver.type;
import static com.altadex.common.commondefine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.JSonParser;
import com.altadex.common.databases.ProfileData;
import com.altadex.remotefox.ControlsListActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account list and its screens: add, edit, select and connect, delete, versions; the app menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@After
	public void stop() {
		// Teardown only happens when a test left a server in the shared field; tests that start
		// none skip it.
		if (AppDriver.server != null) {
			// the app's own logout first, so that its poll takes the stopped server for no lost connection
			JSonParser.m_Handler.sendEmptyMessage(9);
			AppDriver.waitUntil(() -> true);
			AppDriver.server.stop();
			// Clearing the shared field lets a later test that starts no server pass the null
			// check and skip this teardown.
			AppDriver.server = null;
		}
	}

	/**
	 * Resolves a string resource through the test application, so assertions compare against the
	 * text the app itself would show.
	 */
	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** the add-account screen, opened with "+" from the account list: mode picked; login, password and IP typed */
	public static Activity addScreen(Activity list, int mode) {
		// The "+" click starts the add screen, and AppDriver.follow hands back that new activity.
		list.findViewById(R.id.id_addaccount).performClick();
		Activity add = AppDriver.follow();
		((Spinner) add.findViewById(R.id.spinner)).setSelection(mode);
		// Mode 0 hides the SIP user field and any higher mode shows it, so waiting for the match
		// keeps the typing below from racing the spinner's change.
		AppDriver.waitUntil(() -> add.findViewById(R.id.id_sipuser).isShown() == (mode > 0));
		type(add.getWindow(), R.id.id_loginname, "admin");
		type(add.getWindow(), R.id.id_password, "secret");
		type(add.getWindow(), R.id.id_serverip, "127.0.0.1");
		return add;
	}

	@Test
	public void anAddedAccountShowsInTheListAndTheDb() {
		Activity list = AppDriver.start();
		Activity add = addScreen(list, 1);
		type(add.getWindow(), R.id.id_title, "Flat");
		type(add.getWindow(), R.id.id_sipuser, "100");
		type(add.getWindow(), R.id.id_sippwd, "pw");
		// Mode 1 with title, SIP user and SIP password filled passes validation, so the screen
		// toasts success and finishes itself.
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.addedprofileinfosuccessfully), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// The list is resumed before its text is read, and the rendered rows then include the new
		// title.
		AppDriver.resume(list);
		assertTrue(AppDriver.screen(list).contains("| Flat |"));
		ProfileData p = PROFILE_DB.readProfileData().get(0);
		// Port 8080 and SIP port 5060 were never typed, so they are what the add screen saves when
		// those fields are left alone. The SIP server matches the typed server IP, useSip is true
		// for mode 1 and isSelected is false.
		assertEquals("Flat admin secret 127.0.0.1:8080 mode 1 sip 127.0.0.1 100 pw 5060 true false",
			p.title + " " + p.loginName + " " + p.password + " " + p.serverIP + ":" + p.port + " mode " + p.mode
				+ " sip " + p.sipServer + " " + p.sipUser + " " + p.sipPwd + " " + p.sipPort + " " + p.useSip + " " + p.isSelected);
	}

	@Test
	public void anEmptyRequiredFieldOrABadPortShowsItsMessageAndAddsNothing() {
		// Three refused submits on one screen: an empty title, then an empty IP, both give the
		// invalid-profile toast, and port 0 gets its own invalid-port toast.
		Activity add = addScreen(AppDriver.start(), 0);
		// The title is still empty at this point, so the submit is refused.
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.invalidprofilevalue), ShadowToast.getTextOfLatestToast());
		type(add.getWindow(), R.id.id_title, "Flat");
		type(add.getWindow(), R.id.id_serverip, "");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.invalidprofilevalue), ShadowToast.getTextOfLatestToast());
		type(add.getWindow(), R.id.id_serverip, "127.0.0.1");
		// With title and IP now valid, port 0 is rejected with a message of its own rather than
		// the missing-field one.
		type(add.getWindow(), R.id.id_port, "0");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.invalidportvalue), ShadowToast.getTextOfLatestToast());
		// After all three refusals the screen is still open and the profile table is still empty.
		assertFalse(add.isFinishing());
		assertEquals(0, PROFILE_DB.readProfileData().size());
	}

	@Test
	public void editSavesTheTappedAccount() {
		// Seeds a single mode-0 profile, whose title the edit screen is expected to show as
		// "Home".
		AppDriver.account(0, "admin", "secret", false);
		Activity list = AppDriver.start();
		// Edit acts on the tapped row, so the row is tapped before the edit button is clicked.
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		assertEquals("Home", ((TextView) edit.findViewById(R.id.id_title)).getText().toString());
		type(edit.getWindow(), R.id.id_title, "Office");
		type(edit.getWindow(), R.id.id_serverip, "127.0.0.2");
		type(edit.getWindow(), R.id.id_port, "40000");
		edit.findViewById(R.id.id_done).performClick();
		assertEquals(text(R.string.updatesuccessful), ShadowToast.getTextOfLatestToast());
		ProfileData p = PROFILE_DB.getCheckedProfileData();
		assertEquals("Office 127.0.0.2:40000", p.title + " " + p.serverIP + ":" + p.port);
		// Done returns to the account list, which is followed here; its rows show the new title.
		assertTrue(AppDriver.screen(AppDriver.follow()).contains("| Office |"));
	}

	@Test
	public void editKeepsTheUseSipBoxAndStaysOpenOnAnInvalidValue() {
		// Seeded in mode 1, so useSip starts out true, and saving without touching anything must
		// leave it true.
		ProfileData p = AppDriver.account(1, "admin", "secret", false);
		Activity list = AppDriver.start();
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		// Lets the edit screen's queued main-thread work run before Done is pressed.
		AppDriver.idle();
		edit.findViewById(R.id.id_done).performClick();
		assertTrue(PROFILE_DB.readSingleProfileData(p.primaryKey).useSip);

		// Done led back to the account list; a second edit round then checks the rejecting path.
		list = AppDriver.follow();
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		edit = AppDriver.follow();
		// An empty title is refused here just as on the add screen, and the edit screen stays
		// open.
		type(edit.getWindow(), R.id.id_title, "");
		edit.findViewById(R.id.id_done).performClick();
		assertEquals(text(R.string.invalidprofilevalue), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theRowArrowSelectsTheAccountAndConnects() throws Exception {
		// A running server is needed because the row arrow both marks the account checked and logs
		// in.
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", false);
		ProfileData second = AppDriver.account(0, "admin", "secret", false);
		ListView rows = AppDriver.start().findViewById(R.id.id_list);
		// Builds the second row's view straight from the adapter and clicks its arrow image,
		// without tapping the row first.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.id_image_transview).performClick();
		assertEquals(second.primaryKey, PROFILE_DB.getCheckedProfileData().primaryKey);
		Activity controls = AppDriver.follow();
		assertEquals(ControlsListActivity.class, controls.getClass());
		ListView rooms = controls.findViewById(R.id.id_list);
		// The rooms list only fills once the login against the server has gone through.
		AppDriver.waitUntil(() -> rooms.getCount() > 0);
	}

	@Test
	public void deleteTakesTheStationsCamerasAndDtmfsAlongButSparesTheDefaultAccount() {
		// Seeds two mode-0 accounts; only the key of the first is kept, since that is the one that
		// gets deleted.
		int gone = AppDriver.account(0, "admin", "secret", false).primaryKey;
		ProfileData kept = AppDriver.account(0, "admin", "secret", false);
		Activity list = AppDriver.start();
		// Two stations, each with a camera and a "#1" DTMF, go under the account to be deleted and
		// one more goes under the kept account, so the delete can be checked against both
		// accounts' rows.
		int[] stations = {AppDriver.station(gone, "Gate", "200", "#1", "Cam|http://127.0.0.1:8081/"), AppDriver.station(gone, "Back", "200", "#1", "Cam|http://127.0.0.1:8081/")};
		int other = AppDriver.station(kept.primaryKey, "Gate", "200", "#1", "Cam|http://127.0.0.1:8081/");
		ListView rows = list.findViewById(R.id.id_list);
		AppDriver.tapRow(rows, 0);
		list.findViewById(R.id.id_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.reallyDelete), shadowOf(dialog).getMessage().toString());
		AppDriver.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getCount());
		assertEquals(kept.primaryKey, PROFILE_DB.readProfileData().get(0).primaryKey);
		assertEquals(0, DOORSTATION_DB.readDoorStations(gone).size());
		for (int ds : stations)
			assertEquals("[] []", CAMERA_DB.readCameras(ds, gone) + " " + DTMF_DB.readDtmfs(ds, gone));
		// The kept account's station still reads back its camera, listed as "Cam | url", and its
		// "#1" DTMF.
		assertEquals("[Cam | http://127.0.0.1:8081/] [#1]",
			CAMERA_DB.readCameras(other, kept.primaryKey) + " " + DTMF_DB.readDtmfs(other, kept.primaryKey));

		// Second part: once the remaining account is marked default, the same confirmed delete
		// removes neither it nor its station.
		kept.isDefault = true;
		PROFILE_DB.editProfileData(kept);
		// The list is resumed so it picks up the edited profile before its row is tapped.
		AppDriver.resume(list);
		AppDriver.tapRow(rows, 0);
		list.findViewById(R.id.id_delete).performClick();
		AppDriver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, PROFILE_DB.readProfileData().size());
		assertEquals(1, DOORSTATION_DB.readDoorStations(kept.primaryKey).size());
	}

	@Test
	public void aLongPressOnTheTitleShowsTheVersions() {
		// A long click on the list's title opens a dialog that shows the profile version plus the
		// app's version name and code.
		AppDriver.start().findViewById(R.id.id_title).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("5", ((TextView) d.findViewById(R.id.tv_profileversionInfo)).getText().toString());
		assertEquals("1.0 1", ((TextView) d.findViewById(R.id.tv_versionNameInfo)).getText() + " "
			+ ((TextView) d.findViewById(R.id.tv_versionCodeInfo)).getText());
	}

	@Test
	public void theMenuSavesTheOrientationThatTheScreensApplyAndShowsThePrivacyPolicy() {
		// Spinner position 4, saved from the menu, is stored in APPDATA_DB as orientationMode 4,
		// and the resumed list applies it as SCREEN_ORIENTATION_LANDSCAPE.
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_menu).performClick();
		Activity menu = AppDriver.follow();
		((Spinner) menu.findViewById(R.id.spinner)).setSelection(4);
		menu.findViewById(R.id.id_save).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(4, APPDATA_DB.readAppData().orientationMode);
		AppDriver.resume(list);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());

		list.findViewById(R.id.id_menu).performClick();
		menu = AppDriver.follow();
		// Reopening the menu shows the saved position, so the menu reads the stored mode back.
		assertEquals(4, ((Spinner) menu.findViewById(R.id.spinner)).getSelectedItemPosition());
		menu.findViewById(R.id.privacypolicy).performClick();
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(policy.isShowing());
		// The policy dialog's view is a WebView, and the check is the URL it last loaded.
		assertEquals("https://download.company.example/docs/privacy.txt",
			shadowOf((android.webkit.WebView) shadowOf(policy).getView()).getLastLoadedUrl());
	}
}
