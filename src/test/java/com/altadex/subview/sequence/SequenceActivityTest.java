/*
 * Opens the Light show sequence control and checks that the right arrow sends next for SEQ1 and
 * that the step counter then moves from 0 to 1.
 */
package com.altadex.subview.sequence;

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
public class SequenceActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void nextStepsTheSequence() {
		Activity a = AppDriver.control("Living room", "Light show");
		assertEquals(SequenceActivity.class, a.getClass());
		TextView step = a.findViewById(R.id.id_step), pos = a.findViewById(R.id.id_pos);
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 0"));
		a.findViewById(R.id.id_rightpos).performClick();
		AppDriver.sent("key=next,objIds=SEQ1");
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 1"));
		// The position is read only after the wait for step 1, so it reflects the state after the
		// step.
		assertEquals("Current Position: 100%", pos.getText().toString());
	}
}
