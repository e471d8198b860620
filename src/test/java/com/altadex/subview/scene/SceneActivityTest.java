/*
 * Opens the Evening scene control and waits for the status to read Nonactive. It checks that the
 * call button sends call for SC1 and that the status then turns Active.
 */
package com.altadex.subview.scene;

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
public class SceneActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	/** the status follows the scene's "active" value, whatever its "am" */
	@Test
	public void callActivatesTheScene() {
		Activity a = AppDriver.control("Living room", "Evening");
		assertEquals(SceneActivity.class, a.getClass());
		TextView status = a.findViewById(R.id.id_status);
		AppDriver.waitUntil(() -> status.getText().toString().equals("Status: Nonactive"));
		a.findViewById(R.id.id_call).performClick();
		// The call command carries value 0. The Active status arrives afterwards, so the test
		// waits for it instead of asserting it at once.
		AppDriver.sent("key=call,objIds=SC1,value=0");
		AppDriver.waitUntil(() -> status.getText().toString().equals("Status: Active"));
	}
}
