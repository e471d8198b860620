/*
 * Opens the Ventilation stage control and checks that its list follows the server's en value:
 * three states at first, four after the value is replaced.
 */
package com.altadex.subview.multistate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultistateViewActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void viewListsTheStatesTheHouseReports() {
		Activity a = AppDriver.control("Living room", "Ventilation stage");
		assertEquals(MultistateViewActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.list);
		AppDriver.waitUntil(() -> list.getCount() == 3 && "High".equals(list.getItemAtPosition(2)));
		// en holds index:name pairs separated by commas. Adding 3:Boost must grow the list to four
		// entries, with Boost last.
		AppDriver.server.setValue("MSV1", "en", "0:Off,1:Low,2:High,3:Boost");
		AppDriver.waitUntil(() -> list.getCount() == 4 && "Boost".equals(list.getItemAtPosition(3)));
	}
}
