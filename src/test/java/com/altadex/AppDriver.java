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

import com.altadex.common.ControlsData;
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

import org.junit.rules.ExternalResource;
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

	/** the home-server stand-in on a free port */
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
		p.initWithData(mode, "Home", user, pwd, "127.0.0.1", port, false, checked, false,
			"127.0.0.1", "100", "secret", 5060, mode != 0);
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
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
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

	/** logs in with a checked account to the stand-in (started if it is not) and waits for the rooms; returns the list */
	public static Activity home() throws Exception {
		if (server == null)
			startServer();
		account(0, "admin", "secret", true);
		Activity list = start();
		waitUntil(() -> ((ListView) list.findViewById(R.id.id_list)).getCount() > 0);
		return list;
	}

	/** logs in and opens the room; returns the list */
	public static Activity openRoom(String room) throws Exception {
		Activity list = home();
		tap(list, room);
		return list;
	}

	/** taps the row of the screen's list that shows the text, and follows what that starts */
	public static Activity tap(Activity a, String text) {
		ListView list = a.findViewById(com.app.foxapp.R.id.id_list);
		waitUntil(() -> row(list, text) >= 0);
		View row = row(a, text);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
		return follow();
	}

	/** the first row of the list that shows the text (a control row: that has the name), or -1 */
	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			StringBuilder b = new StringBuilder();
			if (!(item instanceof com.altadex.common.ControlsData))
				texts(list.getAdapter().getView(i, null, list), b);
			if (item instanceof com.altadex.common.ControlsData ? text.equals(((com.altadex.common.ControlsData) item).controlName)
				: b.toString().contains(text))
				return i;
		}
		return -1;
	}

	/** the list row that shows the control of that name, scrolled into view if it is not */
	public static ViewGroup row(Activity a, String name) {
		ListView list = a.findViewById(com.app.foxapp.R.id.id_list);
		int i = row(list, name);
		if (i < 0)
			throw new AssertionError("no row " + name + " in " + screen(a));
		return (ViewGroup) child(list, i);
	}

	/** the view of the list's row at position i, scrolled into view */
	public static View child(ListView list, int i) {
		if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
			list.setSelection(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** leaves a control screen: the list under it comes to the front again, as on a device */
	public static void back(Activity screen, Activity list) {
		screen.finish();
		leave(screen, list);
	}

	/** the drawable resource a view shows as its background (0 if none) */
	public static int background(View v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * ends the session as the app's logout does, so that the next test in the class logs in
	 * afresh; the stand-in stays up for it, since a poll cut off by its stop would leave the
	 * parser waiting for that poll's answer
	 */
	public static void logOut() {
		com.altadex.common.JSonParser.m_Handler.sendEmptyMessage(9);
		idle();
	}

	/** brings a screen back to the front after the one it started has finished */
	public static void resume(Activity a) {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle();
	}

	/** taps the row at pos of a list; returns the row view its adapter made */
	public static View tapRow(android.widget.ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
		return row;
	}

	/** types the text into the field of a screen's or a dialog's window */
	public static void type(android.view.Window w, int id, String text) {
		((TextView) w.findViewById(id)).setText(text);
	}

	/** presses a dialog button; its listener runs through the main looper */
	public static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** a long press on a list row followed by the choice of a context-menu item */
	public static boolean contextItem(Activity a, ListView list, int pos, int itemId) {
		View row = list.getAdapter().getView(pos, null, list);
		return a.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(itemId) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(row, pos, pos);
			}
		});
	}

	/** closes the screen after finish() as Android does, and resumes the one below it */
	public static void leave(Activity a, Activity below) {
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(below);
		in.callActivityOnStop(a);
		in.callActivityOnDestroy(a);
	}

	/** taps the rows with these names in the app's list one after the other; returns the screen started */
	public static Activity open(Activity a, String... names) {
		Activity started = null;
		for (String name : names)
			started = tap(a, name);
		return started;
	}

	/** logs in to the stand-in with a checked account and opens the control in the room */
	public static Activity control(String room, String name) {
		account(0, "admin", "secret", true);
		return open(start(), room, name);
	}

	/** waits until the stand-in has received the command */
	public static void sent(String command) {
		waitUntil(() -> server.commands().contains(command));
	}

	/** a rule that runs the home-server stand-in around each test */
	public static ExternalResource homeServer() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				startServer();
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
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

	/** adds a door station with its DTMF code and cameras ("name|url") as the settings screens store them; returns its key */
	public static int station(int account, String name, String sipId, String dtmf, String... cameras) {
		Application app = RuntimeEnvironment.getApplication();
		DoorStationData s = new DoorStationData();
		s.initWithData(account, sipId, name);
		DBDoorStationHelper stations = new DBDoorStationHelper(app);
		stations.insertDoorStations(s);
		int door = stations.getLastPK(account);
		DoorDTMFData d = new DoorDTMFData();
		d.initWithData(door, account, dtmf);
		new DBDoorDTMFHelper(app).insertDoorDMTFs(d);
		for (String camera : cameras) {
			DoorCameraData c = new DoorCameraData();
			c.initWithData(door, account, camera.split("\\|")[1], camera.split("\\|")[0]);
			new DBDoorCameraHelper(app).insertDoortCameraData(c);
		}
		return door;
	}
}
