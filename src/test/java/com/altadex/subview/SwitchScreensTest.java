package com.altadex.subview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The on/off screens (lights, sockets, digital actuators, irrigation, single and grouped; heating
 * and cooling components; air conditioning): opened from their room, the switch sends "tg" and
 * shows the state that comes back through the poll.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchScreensTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void switchSendsToggleAndShowsThePolledState() throws Exception {
		Activity list = AppDriver.openRoom("Living room");
		String[][] rows = {{"Ceiling light", "L1"}, {"All lights", "LG1"}, {"Kitchen"}, {"Coffee machine", "SO1"},
			{"All sockets", "SOG1"}, {"Extractor", "DA1"}, {"All actuators", "DAG1"}, {"Garden"}, {"Lawn", "IR1"},
			{"All sprinklers", "IRG1"}, {"Technics"}, {"Heating", "HC1"}, {"Cooling", "HC2"}, {"Heat pump", "HC3"},
			{"Bedroom"}, {"Air conditioner", "AC1"}};
		for (String[] r : rows) {
			if (r.length == 1) { // to another room
				list.findViewById(R.id.id_back).performClick();
				AppDriver.tap(list, r[0]);
				continue;
			}
			Activity a = AppDriver.tap(list, r[0]);
			View sw = a.findViewById(R.id.id_image_switch1);
			AppDriver.waitUntil(() -> AppDriver.background(sw) == shown(r[1]));
			sw.performClick();
			AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=tg,objIds=" + r[1]));
			AppDriver.waitUntil(() -> AppDriver.background(sw) == shown(r[1]));
			AppDriver.back(a, list);
		}
	}

	/** the switch image for the stand-in's current state */
	private static int shown(String id) {
		return "1".equals(AppDriver.server.value(id, "pw")) ? R.drawable.onswich : R.drawable.offswich;
	}
}
