package com.altadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altadex.AppDriver;
import com.altadex.subview.voipdialer.CallEstablishedActivity;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call from an unknown SIP id rings the call screen; a second call meanwhile is hung up. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	@Test
	public void unknownCallerIsAnsweredOnTheCallScreenASecondCallerIsHungUp() {
		AppDriver.phone();
		AppDriver.account(2, "admin", "secret", true);
		AppDriver.start();
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();

		NgnAVSession first = AppDriver.sip().incomingCall("sip:2002@127.0.0.1");
		AppDriver.idle();
		Activity call = AppDriver.follow();
		assertEquals(CallEstablishedActivity.class, call.getClass());
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | Incoming call | 2002"));
		AppDriver.click(call, R.id.answer);
		assertEquals(InviteState.INCALL, first.getState());
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | In call | 2002"));

		NgnAVSession second = AppDriver.sip().incomingCall("sip:2003@127.0.0.1");
		AppDriver.idle();
		assertEquals(InviteState.TERMINATED, second.getState());
		assertNull(AppDriver.follow());
		assertEquals(InviteState.INCALL, first.getState());

		AppDriver.sip().remoteHungUp(first.getId());
		AppDriver.idle();
		assertTrue(call.isFinishing());
	}
}
