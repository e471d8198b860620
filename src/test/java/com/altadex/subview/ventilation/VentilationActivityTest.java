/*
 * Opens the Kitchen ventilation control and waits for level 2. It checks that up sends setlv 3 for
 * VE1 and that the level then reads 3. After Auto the label reads AUTO, and up then sends level 1.
 */
package com.altadex.subview.ventilation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VentilationActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void upRaisesTheLevel() {
		Activity a = AppDriver.control("Kitchen", "Ventilation");
		assertEquals(VentilationActivity.class, a.getClass());
		TextView level = a.findViewById(R.id.id_currentleven);
		AppDriver.waitUntil(() -> level.getText().toString().equals("2"));
		a.findViewById(R.id.id_uppos).performClick();
		// Up sends the current level plus one, 2 + 1 = 3, as the setlv value.
		AppDriver.sent("key=setlv,objIds=VE1,value=3");
		AppDriver.waitUntil(() -> level.getText().toString().equals("3"));

		// up from AUTO starts again at the first level, as on the list row
		a.findViewById(R.id.id_auto).performClick();
		AppDriver.waitUntil(() -> level.getText().toString().equals("AUTO"));
		a.findViewById(R.id.id_uppos).performClick();
		// From AUTO there is no number to step from, and up sends 1.
		AppDriver.sent("key=setlv,objIds=VE1,value=1");
		AppDriver.waitUntil(() -> level.getText().toString().equals("1"));
	}
}
