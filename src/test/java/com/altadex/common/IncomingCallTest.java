/*
 * Drives incoming SIP calls through the app by faking the network's side in the SIP service,
 * running the main looper, then following the activities the app starts. Screen texts and the
 * sessions' invite states show the outcome.
 */
package com.altadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altadex.AppDriver;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.doorstation.DoorstationActivity;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Calls coming in: an unknown caller rings the call screen and a second call meanwhile is hung
 * up; a door station's call opens its screen, where Open door answers and sends #, the code, *.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	/**
	 * The app sees the call only once the main looper runs, so ring idles before handing back the
	 * session.
	 */
	private static NgnAVSession ring(String from) {
		NgnAVSession call = AppDriver.sip().incomingCall(from);
		AppDriver.idle();
		return call;
	}

	@Test
	public void callsAreRoutedAnsweredAndTheDoorIsOpened() {
		AppDriver.phone();
		ProfileData account = AppDriver.account(2, "admin", "secret", true);
		// Both stations are stored under this account's key; the first one has an empty DTMF code.
		AppDriver.station(account.primaryKey, "Garden gate", "door3", "");
		AppDriver.station(account.primaryKey, "Front door", "door1", "1*#");
		AppDriver.start();
		// A 200 from the registrar registers the account before any call comes in.
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();

		NgnAVSession first = ring("sip:2002@127.0.0.1");
		Activity call = AppDriver.follow();
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | Incoming call | 2002"));
		AppDriver.click(call, R.id.answer);
		assertEquals(InviteState.INCALL, first.getState());
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | In call | 2002"));
		// A second caller during a call is terminated at once and starts no screen, and the first
		// call stays in call.
		assertEquals(InviteState.TERMINATED, ring("sip:2003@127.0.0.1").getState());
		assertNull(AppDriver.follow());
		assertEquals(InviteState.INCALL, first.getState());
		AppDriver.sip().remoteHungUp(first.getId());
		AppDriver.idle();
		assertTrue(call.isFinishing());

		NgnAVSession doorCall = ring("sip:door1@127.0.0.1");
		Activity door = AppDriver.follow();
		assertEquals(DoorstationActivity.class, door.getClass());
		// Front door was the second station stored, so its key, 2, comes as curId.
		assertEquals("2", door.getIntent().getStringExtra("curId"));
		assertEquals("DoorstationActivity | < | Front door | Someone is ringing", AppDriver.screen(door));
		AppDriver.click(door, R.id.opendoor);
		AppDriver.waitUntil(door::isFinishing);
		// Open door sends #, the code "1*#", then *: 11, then 1, 10, 11, then 10, so # is 11 and *
		// is 10.
		assertEquals(Arrays.asList(11, 1, 10, 11, 10), doorCall.getSentDTMFs());
		assertEquals(InviteState.TERMINATED, doorCall.getState());
	}
}
