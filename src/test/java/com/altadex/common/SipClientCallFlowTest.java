package com.altadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationController;
import com.altadex.imsdroid.Engine;
import com.altadex.subview.doorstation.DoorstationActivity;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** SipClient's call flow against the NGN stand-in, with the app's receiver of the stack's events. */
@RunWith(RobolectricTestRunner.class)
public class SipClientCallFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerCallOutTakeADoorCallSendDtmfAndHangUp() {
		ProfileData profile = new ProfileData();
		profile.initWithData(1, "home", "user", "pw", "127.0.0.1", (short) 80, false, true, true,
			"127.0.0.1", "100", "secret", (short) 5060, true);
		commondefine.PROFILE_DB = new DBProfileHelper(app);
		commondefine.PROFILE_DB.insertProfileData(profile);
		Doorstation door = new Doorstation();
		door.setTitle("Front");
		door.setSipId("door1");
		commondefine.doorstations.put("7", door);

		// register; the registrar accepts
		SipClient.register("127.0.0.1", "100", "secret", (short) 5060, app);
		NgnSipService sip = (NgnSipService) Engine.getInstance().getSipService();
		sip.registrarAnswered(200);
		idle();
		assertTrue(commondefine.sipRegistrationSuccessfully);

		// outgoing call, answered by the far end, hung up here
		SipClient.makeCall("2001", NgnMediaType.Audio);
		NgnAVSession out = SipAudioCallSingleton.getInstance();
		assertEquals("sip:2001@127.0.0.1", out.getRemotePartyUri());
		assertTrue(sip.remoteRinging(out.getId()));
		assertTrue(sip.remoteAnswered(out.getId()));
		assertEquals(InviteState.INCALL, out.getState());
		SipClient.hangUpCall();
		assertEquals(InviteState.TERMINATED, out.getState());
		idle();

		// the door station calls: its screen opens for the station's key
		sip.incomingCall("sip:door1@127.0.0.1");
		idle();
		NgnAVSession in = SipAudioCallSingleton.getInstance();
		assertNotSame(out, in);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DoorstationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("7", started.getStringExtra("curId"));
		assertEquals(1, SipClient.callingMode);

		// answered, the door opened with #, hung up
		assertTrue(SipClient.acceptCall(in));
		DoorstationController.sendDTMF(11);
		assertEquals(Arrays.asList(11), in.getSentDTMFs());
		SipClient.hangUpCall();
		assertEquals(InviteState.TERMINATED, in.getState());
		idle();

		// logout unregisters
		SipClient.m_Handler.sendEmptyMessage(17);
		idle();
		assertFalse(sip.isRegistered());
		assertFalse(commondefine.sipRegistrationSuccessfully);
	}
}
