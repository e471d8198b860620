package com.altadex.subview.ventilation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VentilationActivityTest {
	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void upRaisesTheLevel() throws Exception {
		AppDriver.startServer();
		Activity a = AppDriver.control("Kitchen", "Ventilation");
		assertEquals(VentilationActivity.class, a.getClass());
		TextView level = a.findViewById(R.id.id_currentleven);
		AppDriver.waitUntil(() -> level.getText().toString().equals("2"));
		a.findViewById(R.id.id_uppos).performClick();
		AppDriver.sent("key=setlv,objIds=VE1,value=3");
		AppDriver.waitUntil(() -> level.getText().toString().equals("3"));
	}
}
