/*
 * Opens the Week program control under Technics and waits for the profile spinner to show Comfort
 * among two profiles. It checks that clicking the switch sends enable 0 for WS1 and that the
 * switch background then changes to the off drawable.
 */
package com.altadex.subview.schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeeklySchedulerActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void switchDisablesTheSchedule() {
		Activity a = AppDriver.control("Technics", "Week program");
		assertEquals(WeeklySchedulerActivity.class, a.getClass());
		Spinner profile = a.findViewById(R.id.spinner_profile);
		AppDriver.waitUntil(() -> "Comfort".equals(profile.getSelectedItem()) && profile.getCount() == 2);
		View sw = a.findViewById(R.id.id_image_switch1);
		// The switch state is read from the drawable resource its background was created from, and
		// onswich stands for enabled.
		assertEquals(R.drawable.onswich, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		AppDriver.sent("key=enable,objIds=WS1,value=0");
		// The background changes after the command, so it is polled until it is created from
		// offswich.
		AppDriver.waitUntil(() -> shadowOf(sw.getBackground()).getCreatedFromResId() == R.drawable.offswich);
	}
}
