/*
 * Opens the White light control in the living room and waits until the warm/cold bar is at 50 and
 * 60% is shown. It then moves the bar to 80 and checks the w command, the server's cwl value and
 * the bar after the next poll.
 */
package com.altadex.subview.twlight;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tunable-white screen: the warm/cold bar goes out as "w" and the polled value is shown. */
@RunWith(RobolectricTestRunner.class)
public class TWLightActivityTest {

	@After
	public void stop() {
		// The server is reached through a static field, so it is stopped after the test even when
		// an assertion fails.
		AppDriver.server.stop();
	}

	@Test
	public void warmColdBarSendsWAndShowsThePolledValue() throws Exception {
		Activity a = AppDriver.tap(AppDriver.openRoom("Living room"), "White light");
		SeekBar warmCold = a.findViewById(R.id.seekbarCW);
		AppDriver.waitUntil(() -> warmCold.getProgress() == 50 && AppDriver.screen(a).contains("60%"));
		warmCold.setProgress(80);
		((SeekBar.OnSeekBarChangeListener) a).onStopTrackingTouch(warmCold);
		// The server's cwl value must become 80, the value set on the bar.
		AppDriver.waitUntil(() -> "80".equals(AppDriver.server.value("TW1", "cwl")));
		assertTrue(AppDriver.server.commands().contains("key=w,objIds=TW1,value=80"));
		// The bar must still read 80 once the polled value comes back from the server.
		AppDriver.waitUntil(() -> warmCold.getProgress() == 80);
	}
}
