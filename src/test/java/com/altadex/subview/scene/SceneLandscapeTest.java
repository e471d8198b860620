/*
 * Runs the scene manager in landscape, where the scene list and the member editor are pages of a
 * ViewFlipper inside the started activity. The test waits for two scenes, adds Night through the
 * name dialog and deletes Away through the context menu. It then edits Evening's members on the
 * flipper's next page and flips back, checking both the server command log and the list item's
 * data.
 */
package com.altadex.subview.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.altadex.AppDriver;
import com.altadex.common.SceneManagerData;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scene manager's landscape page: list, add, delete, and edit a scene's members. */
@RunWith(RobolectricTestRunner.class)
public class SceneLandscapeTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void pageListsAddsDeletesAndEditsScenes() throws Exception {
		// The +land qualifier is set before the activity starts, so the landscape layout is the
		// one inflated.
		RuntimeEnvironment.setQualifiers("+land");
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity a = AppDriver.start();
		AppDriver.tap(a, "Scenes");
		// The flipper's current child is the scenes page, and its views are looked up on that
		// page.
		View page = ((ViewFlipper) a.findViewById(R.id.vf)).getCurrentView();
		ListView list = page.findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> list.getCount() == 2);

		page.findViewById(R.id.id_image_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("Night");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil(() -> AppDriver.row(list, "Night") >= 0);
		// newscene goes out for SM1 with the typed name as its value.
		assertTrue(AppDriver.server.commands().contains("key=newscene,objIds=SM1,value=Night"));

		AppDriver.contextItem(a, list, AppDriver.row(list, "Away"), R.id.delete);
		AppDriver.waitUntil(() -> AppDriver.row(list, "Away") < 0);
		assertTrue(AppDriver.server.commands().contains("key=delscene,objIds=SM1,value=S2"));

		// Evening holds D1, RGB1 and BL1: tick the ceiling light, untick the dimmer, save
		list.performItemClick(null, AppDriver.row(list, "Evening"), 0);
		View edit = ((ViewFlipper) a.findViewById(R.id.vf)).getCurrentView();
		// Living room is clicked first to expand it, so that the Ceiling light and Dimmer rows
		// exist when they are looked up and toggled.
		ListView tree = edit.findViewById(R.id.id_list);
		for (String row : new String[] {"Living room", "Ceiling light", "Dimmer"})
			tree.performItemClick(null, AppDriver.row(tree, row), 0);
		edit.findViewById(R.id.id_back).performClick();
		// Back flips to the same scenes page view as before.
		assertEquals(page, ((ViewFlipper) a.findViewById(R.id.vf)).getCurrentView());
		// The saved members reach the list item's data later, so the data is polled until it
		// contains L1.
		AppDriver.waitUntil(() -> ((SceneManagerData) list.getItemAtPosition(AppDriver.row(list, "Evening"))).data.contains("\"L1\""));
		// modscene sends the name and the data as subkeys. The data is the URL-encoded JSON array
		// RGB1, BL1, L1: D1 is dropped and L1 is appended.
		assertTrue(AppDriver.server.commands().contains("key=modscene,objIds=SM1,value=S1,subkeys=name;data,subvals=Evening;"
			+ "%5B%7B%22id%22%3A%22RGB1%22%7D%2C%7B%22id%22%3A%22BL1%22%7D%2C%7B%22id%22%3A%22L1%22%7D%5D"));
	}
}
