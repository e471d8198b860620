/*
 * Opens the editable Note control and checks its text, Buy milk. It replaces the text and presses
 * Done, then checks the ct command, the server's stored value and that the activity finishes.
 */
package com.altadex.subview.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDetailActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void doneSendsTheEditedText() {
		Activity a = AppDriver.control("Living room", "Note");
		assertEquals(TextDetailActivity.class, a.getClass());
		EditText text = a.findViewById(R.id.id_textcontent);
		assertEquals("Buy milk", text.getText().toString());
		text.setText("Buy bread, eggs");
		a.findViewById(R.id.id_done).performClick();
		// The text goes out percent-encoded, with each space as %20 and the comma as %2C.
		AppDriver.sent("key=ct,objIds=TXE1,value=Buy%20bread%2C%20eggs");
		// The server's ct value holds the decoded text, the same as what was typed.
		assertEquals("Buy bread, eggs", AppDriver.server.value("TXE1", "ct"));
		assertTrue(a.isFinishing());
	}
}
