/*
 * Covers the portrait scene manager, where each step opens its own activity. The Scenes entry
 * opens the list, a dialog adds a scene, the context menu deletes one, and tapping a scene opens
 * the modify screen. After the members are changed and Back is pressed, both the list item's data
 * and the modscene command must carry the new member set.
 */
package com.altadex.subview.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.altadex.AppDriver;
import com.altadex.common.SceneManagerData;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scenes: list, add, delete and edit the members, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void listAddDeleteAndEditScenes() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity a = AppDriver.tap(AppDriver.start(), "Scenes");
		assertEquals(SceneManagerActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> list.getCount() == 2);

		a.findViewById(R.id.id_image_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("Late night");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil(() -> AppDriver.row(list, "Late night") >= 0);
		// A name with a space goes out form-encoded, so Late night becomes Late+night.
		assertTrue(AppDriver.server.commands().contains("key=newscene,objIds=SM1,value=Late+night"));

		AppDriver.contextItem(a, list, AppDriver.row(list, "Away"), R.id.delete);
		// The list is back to two rows: one scene added to and one deleted from the starting two.
		AppDriver.waitUntil(() -> list.getCount() == 2);
		assertTrue(AppDriver.server.commands().contains("key=delscene,objIds=SM1,value=S2"));
		assertEquals(-1, AppDriver.row(list, "Away"));

		// Evening holds D1, RGB1 and BL1: open the living room, tick the ceiling light, untick the dimmer.
		Activity m = AppDriver.tap(a, "Evening");
		assertEquals(SceneModifyActivity.class, m.getClass());
		// Living room is tapped first to expand it, so its devices become rows that can be tapped.
		AppDriver.tap(m, "Living room");
		AppDriver.tap(m, "Ceiling light");
		AppDriver.tap(m, "Dimmer");
		m.findViewById(R.id.id_back).performClick();
		// Back must land on the scene list activity again, whose list is read below.
		AppDriver.leave(m, a);
		AppDriver.waitUntil(() -> ((SceneManagerData) list.getItemAtPosition(AppDriver.row(list, "Evening"))).data.contains("\"L1\""));
		assertTrue(AppDriver.server.commands().contains("key=modscene,objIds=SM1,value=S1,subkeys=name;data,subvals=Evening;"
			+ "%5B%7B%22id%22%3A%22RGB1%22%7D%2C%7B%22id%22%3A%22BL1%22%7D%2C%7B%22id%22%3A%22L1%22%7D%5D"));
		// Decoded, the sent data is exactly this array: D1 removed, RGB1 and BL1 kept in order,
		// and L1 added last.
		assertEquals("[{\"id\":\"RGB1\"},{\"id\":\"BL1\"},{\"id\":\"L1\"}]",
			((SceneManagerData) list.getItemAtPosition(AppDriver.row(list, "Evening"))).data);
	}
}
