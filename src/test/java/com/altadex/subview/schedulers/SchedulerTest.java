/*
 * Runs the time scheduler list against the home server. Two entries load, the add button creates a
 * default third, a context-menu delete removes the 06:30 entry, and the 22:00 entry is edited.
 * Editing goes through a chain of activities: the entry screen, its advanced screen, and the
 * weekday, month and calendar pickers under that. Each one is left with Back, so its choices flow
 * up to the parent. On the way back, the list must show the new start and end times, and a modify
 * command must carry the time, weekdays, month, duration and calendar.
 */
package com.altadex.subview.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Time schedulers: list, add, delete, and edit an entry's time, weekdays and calendar. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void listAddDeleteAndEditEntries() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity a = AppDriver.tap(AppDriver.start(), "Programs");
		assertEquals(SchedulerActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.id_list);
		AppDriver.waitUntil(() -> list.getCount() == 2);

		a.findViewById(R.id.id_image_add).performClick();
		AppDriver.waitUntil(() -> list.getCount() == 3);
		// A new entry goes out as the fields 0 0 12 * * ?, with spaces form-encoded as + and ? as
		// %3F, plus a zero duration and no calendar.
		assertTrue(AppDriver.server.commands().contains("key=add,objIds=SCH1,value=0+0+12+*+*+%3F,subkeys=dur;cal,subvals=0;none"));

		AppDriver.contextItem(a, list, AppDriver.row(list, "06:30"), R.id.delete);
		AppDriver.waitUntil(() -> list.getCount() == 2);
		// Deleting the 06:30 row sends del with value 1.
		assertTrue(AppDriver.server.commands().contains("key=del,objIds=SCH1,value=1"));

		// entry 2 (22:00 for an hour on weekdays 1-5, not on "Holidays" days): from 07:45, Mondays and Fridays in June, on "School days"
		assertTrue(AppDriver.screen(a).contains("Days of week: Mo,Tu,We,Th,Fr | Calendar: !Holidays"));
		Activity t = AppDriver.tap(a, "22:00");
		AppDriver.tap(t, "Start at");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.hours)).setText("00");
		// Set stores 00 as the hour. The dialog is then reopened to check how midnight reads back.
		d.findViewById(R.id.set).performClick();
		// midnight opens as 00 again, not as 12; an empty field keeps the dialog open
		AppDriver.tap(t, "Start at");
		d = ShadowDialog.getLatestDialog();
		assertEquals("00", ((EditText) d.findViewById(R.id.hours)).getText().toString());
		((EditText) d.findViewById(R.id.hours)).setText("");
		d.findViewById(R.id.set).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.hours)).setText("07");
		((EditText) d.findViewById(R.id.mins)).setText("45");
		// With 07 and 45 filled in, Set accepts the time, so the start becomes 07:45.
		d.findViewById(R.id.set).performClick();
		t.findViewById(R.id.id_advanced).performClick();
		Activity c = AppDriver.follow();
		Activity w = AppDriver.tap(c, "Days of week");
		// Deselect all clears every weekday first, so only the Monday and Friday taps end up
		// chosen.
		w.findViewById(R.id.id_deselectall).performClick();
		AppDriver.tap(w, "Monday");
		AppDriver.tap(w, "Friday");
		w.findViewById(R.id.id_back).performClick();
		AppDriver.leave(w, c);
		Activity m = AppDriver.tap(c, "Months");
		m.findViewById(R.id.id_deselectall).performClick();
		AppDriver.tap(m, "June");
		m.findViewById(R.id.id_back).performClick();
		AppDriver.leave(m, c);
		Activity k = AppDriver.tap(c, "Calendar");
		k.findViewById(R.id.id_execute).performClick();
		AppDriver.tap(k, "School days");
		k.findViewById(R.id.id_back).performClick();
		AppDriver.leave(k, c);
		// The advanced screen's summary is polled until the choices from all three pickers show in
		// it.
		AppDriver.waitUntil(() -> AppDriver.screen(c).contains("Days of week: Mo,Fr | Months: 6 | Years: All | Calendar: School days"));
		c.findViewById(R.id.id_back).performClick();
		AppDriver.leave(c, t);
		t.findViewById(R.id.id_back).performClick();
		AppDriver.leave(t, a);
		// The end time is the start plus the entry's one-hour duration: 07:45 + 1 h = 08:45.
		AppDriver.waitUntil(() -> AppDriver.screen(a).contains("Start at 07:45:00 | End at 08:45:00"));
		// In the value, 45 and 7 are the minutes and hours, 6 is June, and 1%2C5 is Monday and
		// Friday. The subvals carry id 2, the duration of 3600000 ms (one hour) and the calendar.
		assertTrue(AppDriver.server.commands().contains("key=modify,objIds=SCH1,value=0+45+7+%3F+6+1%2C5,subkeys=id;dur;cal,subvals=2;3600000;2"));
		assertTrue(AppDriver.screen(a).contains("Calendar: School days"));
	}
}
