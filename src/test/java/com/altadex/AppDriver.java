package com.altadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altadex.common.ControlsData;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.ProfileData;
import com.altadex.remotefox.MainActivity;
import com.app.foxapp.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** taps the rows with these names in the app's list one after the other; returns the screen started */
	public static Activity open(Activity a, String... names) {
		ListView list = a.findViewById(R.id.id_list);
		for (String name : names) {
			waitUntil(() -> row(list, name) >= 0);
			int p = row(list, name);
			// the app's onItemClick marks the tapped row's view as selected
			list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return follow();
	}

	private static int row(ListView list, String name) {
		for (int p = 0; p < list.getCount(); p++)
			if (name.equals(((ControlsData) list.getItemAtPosition(p)).controlName))
				return p;
		return -1;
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
}
