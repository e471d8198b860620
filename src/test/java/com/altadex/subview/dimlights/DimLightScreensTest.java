/*
 * Opens the Living room and works the level bar of the single dimmer and then the dimmer group. A
 * level set and released must reach the server as a dim command and come back in the screen's
 * text. A second test counts threads named "Timer-" before opening and after closing the group
 * screen. Each test logs out afterwards, and the server is stopped once for the class.
 */
package com.altadex.subview.dimlights;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dimmer and dimmer-group screens: a released level goes out as "dim" and comes back. */
@RunWith(RobolectricTestRunner.class)
public class DimLightScreensTest {

	@After
	public void logOut() {
		AppDriver.logOut();
	}

	@AfterClass
	public static void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void levelBarSendsDimAndShowsThePolledLevel() throws Exception {
		Activity list = AppDriver.openRoom("Living room");
		// Each entry holds the row title, the object id and the level the screen first shows.
		for (String[] d : new String[][] {{"Dimmer", "D1", "40"}, {"All dimmers", "DG1", "0"}}) {
			Activity a = AppDriver.tap(list, d[0]);
			AppDriver.waitUntil(() -> AppDriver.screen(a).contains("Level: " + d[2] + "%"));
			SeekBar bar = a.findViewById(R.id.id_seekBar);
			bar.setProgress(55);
			((SeekBar.OnSeekBarChangeListener) a).onStopTrackingTouch(bar);
			AppDriver.waitUntil(() -> "55".equals(AppDriver.server.value(d[1], "cl")));
			assertTrue(AppDriver.server.commands().contains("key=dim,objIds=" + d[1] + ",value=55"));
			AppDriver.waitUntil(() -> AppDriver.screen(a).contains("Level: 55%"));
			AppDriver.back(a, list);
		}
	}

	/**
	 * java.util.Timer names its threads "Timer-" followed by a number, so this counts live timer
	 * threads.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void theGroupScreensRedrawTimerEndsWhenItCloses() throws Exception {
		Activity list = AppDriver.openRoom("Living room");
		long timers = timerThreads();
		Activity a = AppDriver.tap(list, "All dimmers");
		AppDriver.back(a, list);
		// The count returning to its value from before the screen opened shows that the group
		// screen's timer thread has ended.
		AppDriver.waitUntil(() -> timerThreads() == timers);
	}
}
