/*
 * Opens the Greeting control, which uses the same text screen as the editable note. It checks that
 * the text is shown but the field is disabled and the Done button is gone.
 */
package com.altadex.subview.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text view object opens the text screen read-only. */
@RunWith(RobolectricTestRunner.class)
public class TextViewTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void showsTheTextWithoutEditing() {
		Activity a = AppDriver.control("Living room", "Greeting");
		assertEquals(TextDetailActivity.class, a.getClass());
		EditText text = a.findViewById(R.id.id_textcontent);
		assertEquals("Welcome home", text.getText().toString());
		// With the field disabled and Done set to GONE, the screen offers no way to send the text.
		assertFalse(text.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.id_done).getVisibility());
	}
}
