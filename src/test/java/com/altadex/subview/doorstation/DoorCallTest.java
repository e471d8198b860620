package com.altadex.subview.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altadex.AppDriver;
import com.altadex.common.databases.ProfileData;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A door station's call opens its screen; Open door answers and sends #, the station's code, *. */
@RunWith(RobolectricTestRunner.class)
public class DoorCallTest {

	@Test
	public void doorStationCallOpensItsScreenAndOpenDoorSendsTheCode() {
		AppDriver.phone();
		ProfileData account = AppDriver.account(2, "admin", "secret", true);
		AppDriver.station(account, "Garden gate", "door3", "");
		AppDriver.station(account, "Front door", "door1", "123");
		AppDriver.start();
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();

		NgnAVSession call = AppDriver.sip().incomingCall("sip:door1@127.0.0.1");
		AppDriver.idle();
		Activity door = AppDriver.follow();
		assertEquals(DoorstationActivity.class, door.getClass());
		assertEquals("2", door.getIntent().getStringExtra("curId"));
		assertEquals("DoorstationActivity | < | Front door | Someone is ringing", AppDriver.screen(door));

		AppDriver.click(door, R.id.opendoor);
		AppDriver.waitUntil(door::isFinishing);
		assertEquals(Arrays.asList(11, 1, 2, 3, 10), call.getSentDTMFs());
		assertEquals(InviteState.TERMINATED, call.getState());
	}
}
