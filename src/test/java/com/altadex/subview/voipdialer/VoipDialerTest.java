package com.altadex.subview.voipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.databases.ProfileData;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Mode 1: the SIP button leads to the SIP list, its dialer places a call, the call screen runs it,
 * the home button leads back.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipDialerTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	private static void keys(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	@Test
	public void sipListDialerCallAndBackToTheControls() throws Exception {
		AppDriver.phone();
		AppDriver.startServer().setValue("DS1", "cameras", "[]");
		ProfileData account = AppDriver.account(1, "admin", "secret", true);
		AppDriver.station(account.primaryKey, "Back door", "door2", "");
		Activity controls = AppDriver.start();
		AppDriver.waitUntil(() -> ((ListView) controls.findViewById(R.id.id_list)).getCount() > 0);

		Activity sip = AppDriver.click(controls, R.id.id_image_sipbtn);
		AppDriver.idle();
		String list = AppDriver.screen(sip);
		assertTrue(list, list.contains("VoipDialer") && list.contains("Back door") && !list.contains("Living room"));
		Activity dialer = AppDriver.row(sip, 0);

		// an empty number does nothing; before the registration a number is refused
		AppDriver.click(dialer, R.id.id_call);
		assertEquals(0, ShadowToast.shownToastCount());
		keys(dialer, R.id.id_num2, R.id.id_num0, R.id.id_num0, R.id.id_num1);
		AppDriver.click(dialer, R.id.id_call);
		assertEquals("Not registered to SIP", ShadowToast.getTextOfLatestToast());
		assertTrue(SipAudioCallSingleton.isNull());

		// registered, the user's own name is refused and the number is called
		AppDriver.sip().registrarAnswered(200);
		AppDriver.idle();
		((TextView) dialer.findViewById(R.id.id_number)).setText("100");
		AppDriver.click(dialer, R.id.id_call);
		assertEquals("You cannot call yourself.", ShadowToast.getTextOfLatestToast());
		((TextView) dialer.findViewById(R.id.id_number)).setText("2001");
		Activity call = AppDriver.click(dialer, R.id.id_call);
		NgnAVSession session = SipAudioCallSingleton.getInstance();
		assertEquals("sip:2001@127.0.0.1", session.getRemotePartyUri());
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).startsWith("CallEstablishedActivity | Calling | 2001"));

		// answered: the keypad sends DTMF and the timer counts
		AppDriver.sip().remoteAnswered(session.getId());
		AppDriver.idle();
		keys(call, R.id.id_num5, R.id.id_numhash);
		assertEquals(Arrays.asList(5, 11), session.getSentDTMFs());
		TextView timer = call.findViewById(R.id.timer);
		AppDriver.waitUntil(() -> timer.getText().length() > 0);
		assertTrue(AppDriver.screen(call), AppDriver.screen(call).matches("CallEstablishedActivity \\| In call \\| 2001 \\| 00:0\\d \\| 5#.*"));
		AppDriver.click(call, R.id.hangup);
		assertEquals(InviteState.TERMINATED, session.getState());
		assertTrue(call.isFinishing());

		// the home button leads back to the controls; the house's door station calls under its name
		Activity back = AppDriver.click(sip, R.id.id_image_homebtn);
		AppDriver.waitUntil(() -> AppDriver.screen(back).startsWith("ControlsListActivity | Home |   |   | Living room"));
		AppDriver.sip().incomingCall("sip:door1@127.0.0.1");
		AppDriver.idle();
		assertEquals("DoorstationActivity | < | Front door | Someone is ringing", AppDriver.screen(AppDriver.follow()));
	}
}
