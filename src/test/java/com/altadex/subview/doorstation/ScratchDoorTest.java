package com.altadex.subview.doorstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.altadex.AppDriver;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.databases.*;
import com.app.foxapp.R;

import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.MjpegCamera;
import camera.RtspCamera;

@RunWith(RobolectricTestRunner.class)
public class ScratchDoorTest {
	@After
	public void stop() { if (AppDriver.server != null) AppDriver.server.stop(); }

	@Test
	public void explore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, android.provider.Settings.System.DEFAULT_RINGTONE_URI), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		System.out.println("ringtone " + android.media.RingtoneManager.getRingtone(app, android.provider.Settings.System.DEFAULT_RINGTONE_URI));
		System.setProperty("rtsp.stunServers", "127.0.0.1");
		MjpegCamera mjpeg = new MjpegCamera(0);
		RtspCamera rtsp = new RtspCamera(0);
		AppDriver.startServer();
		ProfileData p = AppDriver.account(2, "admin", "secret", true);
		DoorStationData st = new DoorStationData(); st.initWithData(p.primaryKey, "door1", "Front door");
		DBDoorStationHelper sdb = new DBDoorStationHelper(app); sdb.insertDoorStations(st);
		int door = sdb.getLastPK(p.primaryKey);
		DoorDTMFData d = new DoorDTMFData(); d.initWithData(door, p.primaryKey, "123"); new DBDoorDTMFHelper(app).insertDoorDMTFs(d);
		DoorCameraData c1 = new DoorCameraData(); c1.initWithData(door, p.primaryKey, "http://127.0.0.1:" + mjpeg.getPort() + "/", "Entrance");
		DoorCameraData c2 = new DoorCameraData(); c2.initWithData(door, p.primaryKey, "rtsp://127.0.0.1:" + rtsp.getPort() + "/s", "Yard");
		new DBDoorCameraHelper(app).insertDoortCameraData(c1); new DBDoorCameraHelper(app).insertDoortCameraData(c2);
		Activity a = AppDriver.start();
		AppDriver.sip().registrarAnswered(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NgnAVSession in = AppDriver.sip().incomingCall("sip:door1@127.0.0.1");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Activity ds = AppDriver.follow();
		System.out.println("door " + AppDriver.screen(ds));
		AppDriver.waitUntil(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return ((android.widget.ImageView) ds.findViewById(R.id.cameras)).getDrawable() != null;});
		System.out.println("drawable " + ((android.widget.ImageView) ds.findViewById(R.id.cameras)).getDrawable());
		System.out.println("door " + AppDriver.screen(ds));
		AppDriver.click(ds, R.id.opendoor);
		AppDriver.waitUntil(() -> ds.isFinishing());
		System.out.println("dtmf " + in.getSentDTMFs() + " " + in.getState());
		System.out.println("door " + AppDriver.screen(ds));
	}
}
