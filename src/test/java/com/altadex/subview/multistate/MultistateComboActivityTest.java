/*
 * Opens the Heating program control in the living room. It checks that the spinner lists three
 * states starting at Off and that choosing position 2 sends s with value 2 for MSC1. It also
 * checks that the server's cs value drives the selection back, including a value with no matching
 * state.
 */
package com.altadex.subview.multistate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultistateComboActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void selectorSendsTheChosenState() {
		Activity a = AppDriver.control("Living room", "Heating program");
		assertEquals(MultistateComboActivity.class, a.getClass());
		Spinner states = a.findViewById(R.id.spinner);
		AppDriver.waitUntil(() -> states.getCount() == 3 && "Off".equals(states.getSelectedItem()));
		states.setSelection(2);
		// The value sent is the chosen spinner position, 2.
		AppDriver.sent("key=s,objIds=MSC1,value=2");
		AppDriver.server.setValue("MSC1", "cs", "1");
		// Setting cs to 1 on the server moves the selection to Comfort once the screen picks up
		// the change.
		AppDriver.waitUntil(() -> "Comfort".equals(states.getSelectedItem()));
		// a state that is not in the list shows the first one
		AppDriver.server.setValue("MSC1", "cs", "7");
		AppDriver.waitUntil(() -> "Off".equals(states.getSelectedItem()));
	}
}
