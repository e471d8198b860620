/*
 * Drives the door station screen end to end under Robolectric. A local MJPEG camera and a local
 * RTSP camera are opened, and a SIP account and a station using both cameras are stored. The SIP
 * list is then started and the registrar answers. The station row opens the door screen, whose
 * first camera must paint a frame before Talk places the call. The remote answer and the speaker
 * toggle are checked through the screen text. Then the second camera page is shown, and Hang up
 * terminates the call and finishes the activity.
 */
package com.altadex.subview.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.altadex.AppDriver;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.camera.RtspPlayer;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import camera.MjpegCamera;
import camera.RtspCamera;

/** From the SIP list: a station's cameras show, Talk calls it, the speaker switches, Hang up ends it. */
@RunWith(RobolectricTestRunner.class)
public class DoorstationTalkTest {

	/**
	 * Tells whether any live thread's name starts with RtspPlayer-, which the test uses as the
	 * sign that a player is still running.
	 */
	private static boolean playing() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RtspPlayer-"));
	}

	@Test
	public void camerasTalkSpeakerAndHangUp() throws Exception {
		// Set before the door screen exists, so the RTSP player reads the loopback address for its
		// STUN servers.
		System.setProperty(RtspPlayer.STUN_SERVERS_PROPERTY, "127.0.0.1");
		// Try-with-resources closes both cameras even when an assertion fails. Port 0 lets each
		// camera bind its own port, which is read back with getPort.
		try (MjpegCamera mjpeg = new MjpegCamera(0); RtspCamera rtsp = new RtspCamera(0)) {
			AppDriver.phone();
			ProfileData account = AppDriver.account(2, "admin", "secret", true);
			// Each camera entry is name|url. Entrance comes first, and it is the camera the screen
			// check below expects the door screen to show.
			AppDriver.station(account.primaryKey, "Front door", "door1", "123", "Entrance|http://127.0.0.1:" + mjpeg.getPort() + "/",
				"Yard|rtsp://127.0.0.1:" + rtsp.getPort() + "/yard");
			Activity sip = AppDriver.start();
			// The registrar's 200 answer and the idle after it let registration finish before a
			// row is opened.
			AppDriver.sip().registrarAnswered(200);
			AppDriver.idle();
			Activity door = AppDriver.row(sip, 1);
			assertEquals("DoorstationActivity | < | Front door | Entrance", AppDriver.screen(door));

			// the MJPEG camera's frames are painted every 100 ms of the app's clock
			ImageView picture = door.findViewById(R.id.cameras);
			// Each try advances the main looper by 100 ms, because painting follows the app's
			// clock and not wall time. The loop repeats until a drawable appears.
			AppDriver.waitUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return picture.getDrawable() != null;
			});

			AppDriver.click(door, R.id.talk);
			NgnAVSession call = SipAudioCallSingleton.getInstance();
			assertEquals("sip:door1@127.0.0.1", call.getRemotePartyUri());
			// The remote side answers this session's id, and only after that does the screen
			// report Connection established.
			AppDriver.sip().remoteAnswered(call.getId());
			AppDriver.idle();
			assertTrue(AppDriver.screen(door), AppDriver.screen(door).endsWith("Connection established | Speaker"));
			AppDriver.click(door, R.id.speaker);
			assertTrue(AppDriver.screen(door), AppDriver.screen(door).endsWith("Speaker on | Speaker"));

			// the RTSP camera answers OPTIONS; the player stops at the licence check, before DESCRIBE
			((ViewPager) door.findViewById(R.id.swiper)).setCurrentItem(1);
			// Waits for the OPTIONS request to reach the camera and for every player thread to
			// end, so the request list checked next is final.
			AppDriver.waitUntil(() -> !rtsp.requests().isEmpty() && !playing());
			assertEquals(Collections.singletonList("OPTIONS"), rtsp.requests());

			AppDriver.click(door, R.id.hangup);
			// Hang up both terminates the SIP session and finishes the door activity.
			assertEquals(InviteState.TERMINATED, call.getState());
			assertTrue(door.isFinishing());
		}
	}
}
