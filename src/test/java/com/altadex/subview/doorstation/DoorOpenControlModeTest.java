package com.altadex.subview.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.altadex.AppDriver;
import com.altadex.common.SipAudioCallSingleton;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In control mode (0) Open door commands the home server's door station over HTTP, without SIP. */
@RunWith(RobolectricTestRunner.class)
public class DoorOpenControlModeTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void openDoorSendsTheOpenCommand() throws Exception {
		AppDriver.phone();
		AppDriver.startServer().setValue("DS1", "cameras", "[]");
		AppDriver.account(0, "admin", "secret", true);
		Activity controls = AppDriver.start();
		AppDriver.waitUntil(() -> ((ListView) controls.findViewById(R.id.id_list)).getCount() > 0);

		// The control lists leave door stations out (JSonParser.getDeepStructure), so the screen is
		// opened with the intent ControlsListActivity starts for a station's row.
		Activity door = AppDriver.launch(new Intent(controls, DoorstationActivity.class)
			.putExtra("curId", "DS1").putExtra("title", "Front door"));
		assertEquals("DoorstationActivity | < | Front door", AppDriver.screen(door));
		AppDriver.click(door, R.id.opendoor);
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=open,objIds=DS1"));
		assertTrue(SipAudioCallSingleton.isNull());
	}
}
