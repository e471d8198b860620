package com.altadex.subview.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequenceActivityTest {
	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void nextStepsTheSequence() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity a = AppDriver.open(AppDriver.start(), "Living room", "Light show");
		assertEquals(SequenceActivity.class, a.getClass());
		TextView step = a.findViewById(R.id.id_step);
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 0"));
		a.findViewById(R.id.id_rightpos).performClick();
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=next,objIds=SEQ1"));
		AppDriver.waitUntil(() -> step.getText().toString().equals("Current Step: 1"));
		assertTrue(AppDriver.screen(a).contains("Current Position: 100%"));
	}
}
