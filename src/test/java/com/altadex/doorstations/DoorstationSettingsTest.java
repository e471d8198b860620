/*
 * Walks the door-station settings screens as a user would, reaching them from an account's add or
 * edit screen. Dialogs are filled and confirmed through prompt, list rows are changed through
 * contextMenu, and the outcome is checked in toasts, screen texts, the database helpers and the
 * live doorstations map that "Done" rebuilds. The first test adds a station to a new account. The
 * second edits, copies and deletes the cameras and DTMF codes of stations stored beforehand, then
 * deletes a station.
 */
package com.altadex.doorstations;

import static com.altadex.AppDriver.press;
import static com.altadex.AppDriver.type;
import static com.altadex.login.AccountsTest.text;
import static com.altadex.common.commondefine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.altadex.AppDriver;
import com.altadex.common.Doorstation;
import com.app.foxapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The door stations of an account: list, add, edit, delete; their cameras and DTMF codes. */
@RunWith(RobolectricTestRunner.class)
public class DoorstationSettingsTest {
	private static final int OK = AlertDialog.BUTTON_POSITIVE;

	/** the prompt that the button opens, with the texts typed into the fields of the ids */
	private static AlertDialog prompt(Activity a, int button, Object... idsAndTexts) {
		// The dialog is taken right after the click, with no looper run in between.
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Arguments come in pairs of a field id and its text, e.g. (R.id.id_name, "Gate",
		// R.id.id_sip, "200") fills two fields.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			type(d.getWindow(), (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		return d;
	}

	/** long-presses a row of the list and picks the context menu's item at index; returns the dialog it opens */
	private static AlertDialog contextMenu(ListView list, int row, int index) {
		// child first scrolls the row into view, since only laid-out rows exist as child views to
		// long-press.
		AppDriver.child(list, row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// The condition already holds, so this only runs the main looper once and lets the chosen
		// item's handler open its dialog.
		AppDriver.waitUntil(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** the live door station that the edit screen's "Done" has rebuilt */
	private static String live(Activity edit) {
		// The map is keyed by the decimal string of the station key that the edit screen got as
		// "pk".
		Doorstation ds = doorstations.get(String.valueOf(edit.getIntent().getIntExtra("pk", 0)));
		return ds.getTitle() + " " + ds.getSipId() + " " + ds.getDtmf() + " " + ds.getNames() + " " + ds.getUrls();
	}

	@Test
	public void aNewAccountGetsAStationWithACameraAndADtmfCode() {
		Activity add = com.altadex.login.AccountsTest.addScreen(AppDriver.start(), 1);
		type(add.getWindow(), R.id.id_title, "Flat");
		add.findViewById(R.id.buttonds).performClick();
		// The neutral button of the dialog that buttonds shows starts the station list.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		Activity stations = AppDriver.follow();
		assertEquals(DoorstationSettingsMainActivity.class, stations.getClass());

		press(prompt(stations, R.id.id_adddoorstation, R.id.id_name, "Gate"), OK);
		// With no SIP id the add fails with a toast and no screen starts; the next prompt gives
		// "200" as well.
		assertEquals(text(R.string.adddoorstation_failed), ShadowToast.getTextOfLatestToast());
		press(prompt(stations, R.id.id_adddoorstation, R.id.id_name, "Gate", R.id.id_sip, "200"), OK);
		Activity edit = AppDriver.follow();
		press(prompt(edit, R.id.id_addcamera, R.id.id_name, "Cam", R.id.id_url, "http://127.0.0.1:8081/"), OK);
		press(prompt(edit, R.id.id_adddmtf, R.id.editTextDialogUserInput, "#0"), OK);
		// Item 0 of the DTMF row's menu opens its edit dialog, where "#0" becomes "#1".
		AlertDialog d = contextMenu(edit.findViewById(R.id.id_dtmfList), 0, 0);
		type(d.getWindow(), R.id.editTextDialogUserInput, "#1");
		press(d, OK);
		assertTrue(AppDriver.screen(edit).contains("| #1 | Cameras | Cam | http://127.0.0.1:8081/"));
		type(edit.getWindow(), R.id.id_name, "Front gate");
		edit.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.updatedoorstationinfo), ShadowToast.getTextOfLatestToast());
		assertEquals("Front gate 200 #1 [Cam] [http://127.0.0.1:8081/]", live(edit));

		// The list shows the new name once it is resumed, as on return from the edit screen.
		AppDriver.resume(stations);
		assertTrue(AppDriver.screen(stations).contains("| Front gate |"));
		assertEquals("Front gate", DOORSTATION_DB.readDoorStations(stations.getIntent().getIntExtra("pk", 0)).get(0).name);
	}

	/** the station list of an account in mode 1 with stations "Gate" and "Back", opened from its edit screen */
	private static Activity stationsOfAnAccount() {
		// The account is not checked; row 0 of the first screen's list is ticked and its edit
		// button opens this account's edit screen.
		int account = AppDriver.account(1, "admin", "secret", false).primaryKey;
		Activity list = AppDriver.start();
		// Both stations are stored after start and show when the station list opens.
		AppDriver.station(account, "Gate", "200", "#1", "Cam|http://127.0.0.1:8081/");
		AppDriver.station(account, "Back", "200", "#1", "Cam|http://127.0.0.1:8081/");
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		// buttonds is clicked only once it is shown.
		AppDriver.waitUntil(() -> edit.findViewById(R.id.buttonds).isShown());
		edit.findViewById(R.id.buttonds).performClick();
		return AppDriver.follow();
	}

	@Test
	public void stationsAreEditedTheirCamerasAndDtmfsModifiedCopiedDeletedAndTakenAlongWithThem() {
		Activity stations = stationsOfAnAccount();
		ListView list = stations.findViewById(R.id.id_list);
		AppDriver.tapRow(list, 0);
		// Both rows are ticked, so Edit refuses with a toast; tapping row 1 again unticks Back and
		// leaves Gate alone.
		AppDriver.tapRow(list, 1);
		stations.findViewById(R.id.id_edit).performClick();
		assertEquals(text(R.string.selectonlyoneds), ShadowToast.getTextOfLatestToast());
		AppDriver.tapRow(list, 1);
		stations.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		// The keys of the station and of its account, used for the database checks below.
		int gate = edit.getIntent().getIntExtra("pk", 0), account = edit.getIntent().getIntExtra("accountPK", 0);
		ListView cams = edit.findViewById(R.id.id_cameraList), dtmfs = edit.findViewById(R.id.id_dtmfList);
		// On a camera row, item 0 edits it, item 1 copies it under a new name (here giving two
		// cameras) and item 2 deletes it, as done to the copy in row 1.
		AlertDialog d = contextMenu(cams, 0, 0);
		type(d.getWindow(), R.id.id_url, "http://127.0.0.1:8082/");
		press(d, OK);
		d = contextMenu(cams, 0, 1);
		type(d.getWindow(), R.id.id_name, "Cam 2");
		press(d, OK);
		assertEquals(2, cams.getAdapter().getCount());
		contextMenu(cams, 1, 2);
		assertEquals(text(R.string.cameradeleted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, CAMERA_DB.readCameras(gate, account).size());
		d = contextMenu(dtmfs, 0, 0);
		type(d.getWindow(), R.id.editTextDialogUserInput, "*9");
		press(d, OK);
		assertEquals("[*9]", DTMF_DB.readDtmfs(gate, account).toString());
		contextMenu(dtmfs, 0, 1);
		assertEquals(text(R.string.dtmfdeleted), ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.id_add).performClick();
		// The DTMF list is now empty, which leaves two spaces between the SIP id and the cameras.
		assertEquals("Gate 200  [Cam] [http://127.0.0.1:8082/]", live(edit));

		AppDriver.resume(stations);
		AppDriver.tapRow(list, 0);
		// Deleting the ticked Gate also removes its cameras and DTMF codes.
		stations.findViewById(R.id.id_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Back", DOORSTATION_DB.readDoorStations(account).get(0).name);
		assertEquals("[] []", CAMERA_DB.readCameras(gate, account) + " " + DTMF_DB.readDtmfs(gate, account));
		// the deleted row's tick goes with it: with none ticked, delete leaves the other station
		stations.findViewById(R.id.id_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}
}
