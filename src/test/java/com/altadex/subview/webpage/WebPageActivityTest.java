/*
 * Opening the Temperatures control under Views must show a WebPageActivity that loads the home
 * server's charts page for CH1, then loads the SN3 charts address once the server sets CH1's url
 * value to it.
 */
package com.altadex.subview.webpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();

	@Test
	public void chartShowsTheChartsPageThenTheUrlTheHouseSends() {
		String base = "http://127.0.0.1:" + AppDriver.port + "/charts?id=";
		Activity a = AppDriver.control("Views", "Temperatures");
		assertEquals(WebPageActivity.class, a.getClass());
		WebView web = a.findViewById(R.id.id_webpage);
		assertEquals(base + "CH1", shadowOf(web).getLastLoadedUrl());
		// The new value reaches the app through its polling, so the test waits for the load
		// instead of asserting at once.
		AppDriver.server.setValue("CH1", "url", base + "SN3");
		AppDriver.waitUntil(() -> shadowOf(web).getLastLoadedUrl().equals(base + "SN3"));
	}
}
