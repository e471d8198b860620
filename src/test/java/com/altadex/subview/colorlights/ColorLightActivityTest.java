/*
 * Opens the Living room's colour light and waits for the current-colour view to show the colour
 * the server starts with. It then presses the fourth preset and expects the view to turn red and
 * the server to have received the hsv command for RGB1.
 */
package com.altadex.subview.colorlights;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour light screen: a preset goes out as "hsv" and the polled colour is shown. */
@RunWith(RobolectricTestRunner.class)
public class ColorLightActivityTest {

	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void redPresetSendsHsvAndShowsThePolledColour() throws Exception {
		Activity a = AppDriver.tap(AppDriver.openRoom("Living room"), "Colour light");
		View colour = a.findViewById(R.id.id_current_color);
		// The starting colour is hue 108, saturation 1 and value 0.8, and it is compared exactly
		// against the ColorDrawable's int colour.
		AppDriver.waitUntil(() -> ((ColorDrawable) colour.getBackground()).getColor() == Color.HSVToColor(new float[] {108, 1, 0.8f}));
		a.findViewById(R.id.id_colorpicker4).performClick();
		AppDriver.waitUntil(() -> ((ColorDrawable) colour.getBackground()).getColor() == Color.RED);
		assertTrue(AppDriver.server.commands().contains("key=hsv,objIds=RGB1,value=00ffff"));
	}
}
