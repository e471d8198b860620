package com.altadex.doorstations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.altadex.AppDriver;
import com.altadex.common.Doorstation;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;
import com.app.foxapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The door stations of an account: list, add, edit, delete; their cameras and DTMF codes. */
@RunWith(RobolectricTestRunner.class)
public class DoorstationSettingsTest {

	private static void type(Object in, int id, String text) {
		EditText e = in instanceof Activity ? ((Activity) in).findViewById(id) : ((AlertDialog) in).findViewById(id);
		e.setText(text);
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppDriver.waitUntil(() -> true);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** the prompt that a click on the button opens, filled with the texts for the ids */
	private static AlertDialog prompt(Activity a, int button, Object... idsAndTexts) {
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < idsAndTexts.length; i += 2)
			type(d, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		return d;
	}

	@Test
	public void aNewAccountGetsAStationWithACameraAndADtmfCode() {
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_addaccount).performClick();
		Activity add = AppDriver.follow();
		((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
		AppDriver.waitUntil(() -> add.findViewById(R.id.buttonds).isShown());
		type(add, R.id.id_title, "Flat");
		type(add, R.id.id_loginname, "admin");
		type(add, R.id.id_password, "secret");
		type(add, R.id.id_serverip, "127.0.0.1");
		add.findViewById(R.id.buttonds).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		Activity stations = AppDriver.follow();
		assertEquals(DoorstationSettingsMainActivity.class, stations.getClass());
		int account = commondefine.PROFILE_DB.getCheckedProfileData().primaryKey;

		press(prompt(stations, R.id.id_adddoorstation, R.id.id_name, "Gate"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.adddoorstation_failed), ShadowToast.getTextOfLatestToast());
		press(prompt(stations, R.id.id_adddoorstation, R.id.id_name, "Gate", R.id.id_sip, "200"),
			DialogInterface.BUTTON_POSITIVE);
		Activity edit = AppDriver.follow();
		assertEquals(DoorstationSettingsEdit.class, edit.getClass());
		press(prompt(edit, R.id.id_addcamera, R.id.id_name, "Door cam", R.id.id_url, "http://127.0.0.1:8081/"),
			DialogInterface.BUTTON_POSITIVE);
		press(prompt(edit, R.id.id_adddmtf, R.id.editTextDialogUserInput, "#1"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.screen(edit).contains("Door cam | http://127.0.0.1:8081/"));
		assertTrue(AppDriver.screen(edit).contains("#1"));
		type(edit, R.id.id_name, "Front gate");
		edit.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.updatedoorstationinfo), ShadowToast.getTextOfLatestToast());

		AppDriver.resume(stations);
		assertTrue(AppDriver.screen(stations).contains("Front gate"));
		DoorStationData ds = commondefine.DOORSTATION_DB.readDoorStations(account).get(0);
		assertEquals("Front gate 200", ds.name + " " + ds.sipId);
		Doorstation live = commondefine.doorstations.get(String.valueOf(ds.primaryKey));
		assertEquals("Front gate 200 #1 [Door cam] [http://127.0.0.1:8081/]", live.getTitle() + " " + live.getSipId()
			+ " " + live.getDtmf() + " " + live.getNames() + " " + live.getUrls());
	}

	/** an account in mode 1 with stations "Gate" (camera "Cam", DTMF "#1") and "Back"; opens its station list */
	private static Activity stationsOfAnAccount() {
		ProfileData p = AppDriver.account(1, "admin", "secret", false);
		Activity list = AppDriver.start();
		for (String name : new String[]{"Gate", "Back"}) {
			DoorStationData ds = new DoorStationData();
			ds.initWithData(p.primaryKey, "200", name);
			commondefine.DOORSTATION_DB.insertDoorStations(ds);
		}
		int gate = commondefine.DOORSTATION_DB.readDoorStations(p.primaryKey).get(0).primaryKey;
		com.altadex.common.databases.DoorCameraData cam = new com.altadex.common.databases.DoorCameraData();
		cam.initWithData(gate, p.primaryKey, "http://127.0.0.1:8081/", "Cam");
		commondefine.CAMERA_DB.insertDoortCameraData(cam);
		com.altadex.common.databases.DoorDTMFData dtmf = new com.altadex.common.databases.DoorDTMFData();
		dtmf.initWithData(gate, p.primaryKey, "#1");
		commondefine.DTMF_DB.insertDoorDMTFs(dtmf);
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		Activity account = AppDriver.follow();
		AppDriver.waitUntil(() -> account.findViewById(R.id.buttonds).isShown());
		account.findViewById(R.id.buttonds).performClick();
		return AppDriver.follow();
	}

	/** long-presses the row of the list and picks the context menu's item at index */
	private static AlertDialog contextMenu(ListView list, int row, int index) {
		list.getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		AppDriver.waitUntil(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void camerasAndDtmfCodesAreModifiedCopiedAndDeleted() {
		Activity stations = stationsOfAnAccount();
		AppDriver.tapRow(stations.findViewById(R.id.id_list), 0);
		stations.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		assertTrue(AppDriver.screen(edit).contains("Gate"));
		ListView cams = edit.findViewById(R.id.id_cameraList), dtmfs = edit.findViewById(R.id.id_dtmfList);
		AlertDialog d = contextMenu(cams, 0, 0);
		type(d, R.id.id_url, "http://127.0.0.1:8082/");
		press(d, DialogInterface.BUTTON_POSITIVE);
		d = contextMenu(cams, 0, 1);
		type(d, R.id.id_name, "Cam 2");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, cams.getAdapter().getCount());
		contextMenu(cams, 0, 2);
		assertEquals(text(R.string.cameradeleted), ShadowToast.getTextOfLatestToast());
		d = contextMenu(dtmfs, 0, 0);
		type(d, R.id.editTextDialogUserInput, "*9");
		press(d, DialogInterface.BUTTON_POSITIVE);
		edit.findViewById(R.id.id_add).performClick();
		Doorstation live = commondefine.doorstations.get(String.valueOf(edit.getIntent().getIntExtra("pk", 0)));
		assertEquals("*9 [Cam 2] [http://127.0.0.1:8082/]", live.getDtmf() + " " + live.getNames() + " " + live.getUrls());

		AppDriver.resume(stations);
		AppDriver.tapRow(stations.findViewById(R.id.id_list), 0);
		stations.findViewById(R.id.id_edit).performClick();
		Activity again = AppDriver.follow();
		contextMenu(again.findViewById(R.id.id_dtmfList), 0, 1);
		assertEquals(text(R.string.dtmfdeleted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, commondefine.DTMF_DB.readDtmfs(again.getIntent().getIntExtra("pk", 0),
			again.getIntent().getIntExtra("accountPK", 0)).size());
	}

	@Test
	public void deletingAStationTakesItsCamerasAndDtmfsAndEditWantsOneStation() {
		Activity stations = stationsOfAnAccount();
		ListView list = stations.findViewById(R.id.id_list);
		int account = stations.getIntent().getIntExtra("pk", 0);
		int gate = commondefine.DOORSTATION_DB.readDoorStations(account).get(0).primaryKey;
		AppDriver.tapRow(list, 0);
		AppDriver.tapRow(list, 1);
		stations.findViewById(R.id.id_edit).performClick();
		assertEquals(text(R.string.selectonlyoneds), ShadowToast.getTextOfLatestToast());
		AppDriver.tapRow(list, 1);
		stations.findViewById(R.id.id_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Back", commondefine.DOORSTATION_DB.readDoorStations(account).get(0).name);
		assertEquals(0, commondefine.CAMERA_DB.readCameras(gate, account).size());
		assertEquals(0, commondefine.DTMF_DB.readDtmfs(gate, account).size());
	}
}
