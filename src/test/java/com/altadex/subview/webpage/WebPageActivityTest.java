package com.altadex.subview.webpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
	@After
	public void stop() {
		AppDriver.server.stop();
	}

	@Test
	public void pageShowsTheChartsPageAndFollowsItsUrl() throws Exception {
		AppDriver.startServer();
		String base = "http://127.0.0.1:" + AppDriver.port + "/charts?id=";
		Activity a = AppDriver.control("Views", "House page");
		assertEquals(WebPageActivity.class, a.getClass());
		WebView web = a.findViewById(R.id.id_webpage);
		assertEquals(base + "WEB1", shadowOf(web).getLastLoadedUrl());
		AppDriver.server.setValue("WEB1", "url", base + "SN3");
		AppDriver.waitUntil(() -> shadowOf(web).getLastLoadedUrl().equals(base + "SN3"));
	}
}
