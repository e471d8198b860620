package com.altadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;
import com.altadex.remotefox.ControlsListActivity;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The account list and its screens: add, edit, select and connect, delete, versions, app menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@After
	public void stop() {
		if (AppDriver.server != null) {
			// the app's logout first, so that its poll takes the stopped server for no lost connection
			com.altadex.common.JSonParser.m_Handler.sendEmptyMessage(9);
			AppDriver.waitUntil(() -> true);
			AppDriver.server.stop();
			AppDriver.server = null;
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** a dialog button's listener runs through the main looper */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppDriver.waitUntil(() -> true);
	}

	private static String text(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void addedAccountShowsInTheListAndTheDb() {
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_addaccount).performClick();
		Activity add = AppDriver.follow();
		((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
		AppDriver.waitUntil(() -> add.findViewById(R.id.id_sipuser).isShown());
		type(add, R.id.id_title, "Flat");
		type(add, R.id.id_loginname, "admin");
		type(add, R.id.id_password, "secret");
		type(add, R.id.id_serverip, "127.0.0.1");
		type(add, R.id.id_sipuser, "100");
		type(add, R.id.id_sippwd, "pw");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.addedprofileinfosuccessfully), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		AppDriver.resume(list);
		ListView rows = list.findViewById(R.id.id_list);
		assertEquals(1, rows.getCount());
		System.out.println(AppDriver.screen(list));
		ProfileData p = commondefine.PROFILE_DB.readProfileData().get(0);
		assertEquals("Flat admin secret 127.0.0.1:8080 mode 1 sip 127.0.0.1 100 pw 5060 true",
			p.title + " " + p.loginName + " " + p.password + " " + p.serverIP + ":" + p.port + " mode " + p.mode
				+ " sip " + p.sipServer + " " + p.sipUser + " " + p.sipPwd + " " + p.sipPort + " " + p.useSip);
	}

	@Test
	public void anEmptyRequiredFieldOrABadPortShowsItsMessageAndAddsNothing() {
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_addaccount).performClick();
		Activity add = AppDriver.follow();
		type(add, R.id.id_loginname, "admin");
		type(add, R.id.id_password, "secret");
		type(add, R.id.id_serverip, "127.0.0.1");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.invalidprofilevalue), ShadowToast.getTextOfLatestToast());
		type(add, R.id.id_title, "Flat");
		type(add, R.id.id_serverip, "");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(text(R.string.invalidprofilevalue), ShadowToast.getTextOfLatestToast());
		type(add, R.id.id_serverip, "127.0.0.1");
		type(add, R.id.id_port, "0");
		add.findViewById(R.id.id_add).performClick();
		assertEquals(text(R.string.invalidportvalue), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, commondefine.PROFILE_DB.readProfileData().size());
	}

	@Test
	public void editSavesTheSelectedAccount() {
		AppDriver.account(0, "admin", "secret", false);
		Activity list = AppDriver.start();
		AppDriver.tapRow(list.findViewById(R.id.id_list), 0);
		list.findViewById(R.id.id_edit).performClick();
		Activity edit = AppDriver.follow();
		assertEquals(AccountEditActivity.class, edit.getClass());
		assertEquals("Home", ((TextView) edit.findViewById(R.id.id_title)).getText().toString());
		type(edit, R.id.id_title, "Office");
		type(edit, R.id.id_serverip, "127.0.0.2");
		edit.findViewById(R.id.id_done).performClick();
		assertEquals(text(R.string.updatesuccessful), ShadowToast.getTextOfLatestToast());
		ProfileData p = commondefine.PROFILE_DB.getCheckedProfileData();
		assertEquals("Office 127.0.0.2", p.title + " " + p.serverIP);
		Activity back = AppDriver.follow();
		assertTrue(AppDriver.screen(back).contains("Office"));
	}

	@Test
	public void theRowArrowSelectsTheAccountAndConnects() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", false);
		ProfileData second = AppDriver.account(0, "admin", "secret", false);
		Activity list = AppDriver.start();
		ListView rows = list.findViewById(R.id.id_list);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.id_image_transview).performClick();
		assertEquals(second.primaryKey, commondefine.PROFILE_DB.getCheckedProfileData().primaryKey);
		Activity controls = AppDriver.follow();
		assertEquals(ControlsListActivity.class, controls.getClass());
		ListView rooms = controls.findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> rooms.getCount() > 0);
	}

	@Test
	public void deleteTakesTheStationsCamerasAndDtmfsAlongButSparesTheDefaultAccount() {
		ProfileData gone = AppDriver.account(0, "admin", "secret", false);
		ProfileData kept = AppDriver.account(0, "admin", "secret", false);
		Activity list = AppDriver.start();
		int[] stations = {station(gone.primaryKey), station(gone.primaryKey), station(kept.primaryKey)};
		ListView rows = list.findViewById(R.id.id_list);
		AppDriver.tapRow(rows, 0);
		list.findViewById(R.id.id_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.reallyDelete), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getCount());
		assertEquals(kept.primaryKey, commondefine.PROFILE_DB.readProfileData().get(0).primaryKey);
		assertEquals(0, commondefine.DOORSTATION_DB.readDoorStations(gone.primaryKey).size());
		for (int i = 0; i < 3; i++) {
			int n = i < 2 ? 0 : 1;
			assertEquals(n, commondefine.CAMERA_DB.readCameras(stations[i], i < 2 ? gone.primaryKey : kept.primaryKey).size());
			assertEquals(n, commondefine.DTMF_DB.readDtmfs(stations[i], i < 2 ? gone.primaryKey : kept.primaryKey).size());
		}

		kept.isDefault = true;
		commondefine.PROFILE_DB.editProfileData(kept);
		AppDriver.resume(list);
		AppDriver.tapRow(rows, 0);
		list.findViewById(R.id.id_delete).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, commondefine.PROFILE_DB.readProfileData().size());
		assertEquals(1, commondefine.DOORSTATION_DB.readDoorStations(kept.primaryKey).size());
	}

	/** a station of the account with one camera and one DTMF code; returns its key */
	private static int station(int account) {
		DoorStationData ds = new DoorStationData();
		ds.initWithData(account, "200", "Gate");
		commondefine.DOORSTATION_DB.insertDoorStations(ds);
		int pk = commondefine.DOORSTATION_DB.getLastPK(account);
		DoorCameraData cam = new DoorCameraData();
		cam.initWithData(pk, account, "http://127.0.0.1:8081/", "Cam");
		commondefine.CAMERA_DB.insertDoortCameraData(cam);
		DoorDTMFData dtmf = new DoorDTMFData();
		dtmf.initWithData(pk, account, "#1");
		commondefine.DTMF_DB.insertDoorDMTFs(dtmf);
		return pk;
	}

	@Test
	public void aLongPressOnTheTitleShowsTheVersions() {
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_title).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("5", ((TextView) d.findViewById(R.id.tv_profileversionInfo)).getText().toString());
		assertEquals("3", ((TextView) d.findViewById(R.id.tv_appdataversionInfo)).getText().toString());
	}

	@Test
	public void theMenuSavesTheOrientationWhichTheScreensApply() {
		Activity list = AppDriver.start();
		list.findViewById(R.id.id_menu).performClick();
		Activity menu = AppDriver.follow();
		((Spinner) menu.findViewById(R.id.spinner)).setSelection(4);
		menu.findViewById(R.id.id_save).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(4, commondefine.APPDATA_DB.readAppData().orientationMode);
		AppDriver.resume(list);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());

		list.findViewById(R.id.id_menu).performClick();
		menu = AppDriver.follow();
		assertEquals(4, ((Spinner) menu.findViewById(R.id.spinner)).getSelectedItemPosition());
		menu.findViewById(R.id.privacypolicy).performClick();
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(policy.isShowing());
		android.webkit.WebView page = (android.webkit.WebView) shadowOf(policy).getView();
		assertEquals("https://download.company.example/docs/privacy.txt", shadowOf(page).getLastLoadedUrl());
	}
}
