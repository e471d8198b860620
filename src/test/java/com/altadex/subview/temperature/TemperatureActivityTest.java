/*
 * Opens the Bedroom temperature control and waits for a target of 21.5 in Auto mode. It checks
 * that the up button sends up for TC1 and that the target then reads 22.0.
 */
package com.altadex.subview.temperature;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void upRaisesTheTargetTemperature() {
		Activity a = AppDriver.control("Bedroom", "Temperature");
		assertEquals(TemperatureActivity.class, a.getClass());
		TextView target = a.findViewById(R.id.id_temperature);
		AppDriver.waitUntil(() -> target.getText().toString().equals("21.5"));
		assertEquals("Auto", ((TextView) a.findViewById(R.id.current_mode)).getText().toString());
		a.findViewById(R.id.id_uppos).performClick();
		AppDriver.sent("key=up,objIds=TC1");
		// One up press moves the shown target by 0.5, from 21.5 to 22.0, and the test waits for
		// that change.
		AppDriver.waitUntil(() -> target.getText().toString().equals("22.0"));
	}
}
