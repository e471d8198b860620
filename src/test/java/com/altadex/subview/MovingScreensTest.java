package com.altadex.subview;

import android.app.Activity;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens of things that move (blinds, roller shutters, screens, windows, curtains, awnings,
 * single and grouped): opened from their room, a button sends its command and the position that
 * comes back through the poll is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MovingScreensTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void buttonSendsItsCommandAndShowsThePolledPosition() throws Exception {
		Activity list = AppDriver.openRoom("Bedroom");
		Object[][] rows = {{"Blinds", R.id.id_bladeshalfopen, "key=setblades,objIds=BL1,value=50", "Blades: 50%"},
			{"All blinds", R.id.id_downpos, "key=down,objIds=BLG1", "Position: 100%"},
			{"Shutter", R.id.id_downpos, "key=down,objIds=RS1", "Position: 100%"},
			{"All shutters", R.id.id_downpos, "key=down,objIds=RSG1", "Position: 100%"},
			{"Screen", R.id.id_downpos, "key=down,objIds=SCR1", "Position: 100%"},
			{"Window", R.id.id_openpos, "key=open,objIds=WI1", "Position: 100%"},
			{"All windows", R.id.id_openpos, "key=open,objIds=WIG1", "Position: 100%"},
			{"Curtain", R.id.id_openpos, "key=open,objIds=CU1", "Position: 100%"},
			{"All curtains", R.id.id_openpos, "key=open,objIds=CUG1", "Position: 100%"},
			{"Garden"}, {"Awning", R.id.id_openpos, "key=open,objIds=AW1", "Position: 100%"}};
		for (Object[] r : rows) {
			if (r.length == 1) { // to another room
				list.findViewById(R.id.id_back).performClick();
				AppDriver.tap(list, (String) r[0]);
				continue;
			}
			Activity a = AppDriver.tap(list, (String) r[0]);
			AppDriver.waitUntil(() -> AppDriver.screen(a).contains("Position: 0%"));
			a.findViewById((Integer) r[1]).performClick();
			AppDriver.waitUntil(() -> AppDriver.server.commands().contains(r[2]));
			AppDriver.waitUntil(() -> AppDriver.screen(a).contains((String) r[3]));
			AppDriver.back(a, list);
		}
	}
}
