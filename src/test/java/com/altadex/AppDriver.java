package com.altadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.common.databases.DBDoorCameraHelper;
import com.altadex.common.databases.DBDoorDTMFHelper;
import com.altadex.common.databases.DBDoorStationHelper;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;
import com.altadex.imsdroid.Engine;
import com.altadex.remotefox.MainActivity;
import com.app.foxapp.R;

import org.doubango.ngn.services.impl.NgnSipService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import homeserver.HomeServer;

/**
 * Runs the app under Robolectric as Android would: it launches each activity that the app starts,
 * and lets the background threads and the main looper run until what a test waits for shows.
 */
public final class AppDriver {
	public static HomeServer server;
	public static int port;

	/** the home-server stand-in on a free port below 32768, since the account keeps it as a short */
	public static HomeServer startServer() throws Exception {
		server = new HomeServer();
		for (int p = 20000 + (int) (Math.random() * 10000); ; p++) {
			try {
				port = server.start(p);
				return server;
			} catch (java.io.IOException busy) {
				// next port
			}
		}
	}

	/** adds an account as the add-account screen stores it */
	public static ProfileData account(int mode, String user, String pwd, boolean checked) {
		ProfileData p = new ProfileData();
		p.initWithData(mode, "Home", user, pwd, "127.0.0.1", (short) port, false, checked, false,
			"127.0.0.1", "100", "secret", (short) 5060, mode != 0);
		DBProfileHelper db = new DBProfileHelper(RuntimeEnvironment.getApplication());
		db.insertProfileData(p);
		p.primaryKey = db.getLastPK();
		return p;
	}

	/** starts the app from its launcher and follows it to the first screen that stays */
	public static Activity start() {
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		return follow();
	}

	/** launches the activities that were started, one after the other; returns the last */
	public static Activity follow() {
		Activity last = null;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			last = launch(next);
		return last;
	}

	public static Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("screen: " + screen(a));
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** runs the main looper while the app's threads work, until the condition holds */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the activity's name and the texts it shows */
	public static String screen(Activity a) {
		StringBuilder b = new StringBuilder(a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	/** runs what the app has posted to the main looper */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks the view, lets the app handle the click and follows the screens it starts (null if none) */
	public static Activity click(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		idle();
		return follow();
	}

	/** taps the row of the screen's list and follows the screens it starts */
	public static Activity row(Activity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.id_list)).performItemClick(position);
		idle();
		return follow();
	}

	/** the SIP stack stand-in, where the network's side of registration and calls comes in */
	public static NgnSipService sip() {
		return (NgnSipService) Engine.getInstance().getSipService();
	}

	/** the phone grants the microphone and has a default ringtone, as a device does */
	public static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
			new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** adds a door station with its DTMF code and cameras ("name|url") as the settings screens store them */
	public static void station(ProfileData account, String name, String sipId, String dtmf, String... cameras) {
		Application app = RuntimeEnvironment.getApplication();
		DoorStationData s = new DoorStationData();
		s.initWithData(account.primaryKey, sipId, name);
		DBDoorStationHelper stations = new DBDoorStationHelper(app);
		stations.insertDoorStations(s);
		int door = stations.getLastPK(account.primaryKey);
		DoorDTMFData d = new DoorDTMFData();
		d.initWithData(door, account.primaryKey, dtmf);
		new DBDoorDTMFHelper(app).insertDoorDMTFs(d);
		for (String camera : cameras) {
			DoorCameraData c = new DoorCameraData();
			c.initWithData(door, account.primaryKey, camera.split("\\|")[1], camera.split("\\|")[0]);
			new DBDoorCameraHelper(app).insertDoortCameraData(c);
		}
	}
}
