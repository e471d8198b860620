package com.altadex.subview.camera;

import static org.junit.Assert.assertEquals;

import camera.RtspCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The door-station RTSP path up to the licence check, against the RTSP camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtspPlayerTest {

	@Test
	public void optionsIsAnsweredThenTheLicenceIsRefused() throws Exception {
		System.setProperty(RtspPlayer.STUN_SERVERS_PROPERTY, "127.0.0.1");
		try (RtspCamera camera = new RtspCamera(0)) {
			final String[] reason = new String[1];
			final int[] connects = new int[1];
			RtspPlayer player = new RtspPlayer();
			player.setListener(new RtspPlayer.ListenerAdapter() {
				@Override public void onConnect() { connects[0]++; }
				@Override public void onDisconnect(String r) { reason[0] = r; }
			});
			player.play("rtsp://127.0.0.1:" + camera.getPort() + "/stream", new RtspMediaStream());

			assertEquals(Collections.singletonList("OPTIONS"), camera.requests());
			assertEquals(1, connects[0]);
			assertEquals("RTSP licence refused", reason[0]);
		}
	}
}
