/*
 * Switches the Robolectric configuration to landscape and logs in with a seeded account against
 * the server provided by the homeServer rule. It then opens controls that appear as pages of the
 * list screen's ViewFlipper rather than as new screens, which is why AppDriver.open and
 * AppDriver.tap are asserted to return null. The sequence page's step text is checked to follow
 * its next button. The colour page's two selector views are checked to get a real height, and a
 * preset is checked to send a colour command.
 */
package com.altadex.remotefox;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In landscape a control opens as a page of the list screen's flipper, which the page fits. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeControlTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void sequenceAndColourLightPagesWorkInTheFlipper() {
		// Set before start so the activity is created with landscape resources.
		RuntimeEnvironment.setQualifiers("+land");
		AppDriver.account(0, "admin", "secret", true);
		Activity a = AppDriver.start();
		assertNull(AppDriver.open(a, "Living room", "Light show"));
		View page = ((ViewFlipper) a.findViewById(R.id.vf)).getCurrentView();
		TextView step = page.findViewById(R.id.id_step);
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 0"));
		page.findViewById(R.id.id_rightpos).performClick();
		AppDriver.sent("key=next,objIds=SEQ1");
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 1"));

		assertNull(AppDriver.tap(a, "Colour light"));
		View colour = ((ViewFlipper) a.findViewById(R.id.vf)).getCurrentView();
		// A height above zero shows that the selector views were laid out inside the flipper page.
		assertTrue(colour.findViewById(R.id.id_colorselectview1).getHeight() > 0);
		assertTrue(colour.findViewById(R.id.id_colorselectview2).getHeight() > 0);
		colour.findViewById(R.id.id_colorpicker4).performClick();
		AppDriver.sent("key=color,objIds=RGB1,value=50.0");
	}
}
