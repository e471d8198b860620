/*
 * Tests the quick controls on list rows against HomeServer. Before each test the class logs in and
 * lands on the room list. A test taps a room, presses one of a row's transparent buttons and waits
 * until the server has received the command. It then waits for the row's images and the margins of
 * the icon's moving part to follow. The server is started once and stays up across the class's
 * tests, stopped only after all of them, while logOut ends each session so the next test logs in
 * afresh.
 */
package com.altadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The quick controls that ControlsList.setCell puts on the list rows, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RowControlsTest {
	/**
	 * The list screen that home returned; every helper finds rows on it.
	 */
	private Activity a;

	@Before
	public void logIn() throws Exception {
		a = AppDriver.home();
	}

	@After
	public void logOut() {
		AppDriver.logOut();
	}

	@AfterClass
	public static void stop() {
		AppDriver.server.stop();
	}

	private void openRoom(String room) {
		AppDriver.tap(a, room);
		// Rows are read from a itself, so the wait lasts until its title shows the room.
		AppDriver.waitUntil(() -> ((TextView) a.findViewById(R.id.id_title)).getText().toString().equals(room));
	}

	private static int res(View v) {
		// Unlike AppDriver.background, which gives 0 when there is none, this needs the view to
		// have a background.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** the transparent buttons setCell added to the row, in the order added */
	private List<Button> buttons(ViewGroup row) {
		List<Button> l = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof Button)
				l.add((Button) row.getChildAt(i));
		return l;
	}

	/** the image drawn next to a control's button: after it (up/down, open/close) or before it (switch) */
	private int image(String name, int control, int offset) {
		ViewGroup row = AppDriver.row(a, name);
		// The image is a sibling of the button: offset -1 takes the view before button 0 of a
		// switch, and offset 1 the view after a blind's or window's button.
		return res(row.getChildAt(row.indexOfChild(buttons(row).get(control)) + offset));
	}

	private void click(String name, int control, String command) {
		buttons(AppDriver.row(a, name)).get(control).performClick();
		// The click only sends a request; the wait runs the looper and polls the server's received
		// commands for up to 30 seconds.
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains(command));
	}

	/** the moving part drawn in the row's icon frame */
	private FrameLayout.LayoutParams part(String name) {
		ViewGroup frame = AppDriver.row(a, name).findViewById(R.id.id_image_mainview1);
		// The first child of the icon frame is the moving part; its margins follow the position
		// the row shows.
		return (FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
	}

	@Test
	public void lightSwitchToggles() {
		openRoom("Living room");
		click("Ceiling light", 0, "key=tg,objIds=L1");
		AppDriver.waitUntil(() -> res(AppDriver.row(a, "Ceiling light").findViewById(R.id.id_image_mainview)) == R.drawable.lighton);
		assertEquals(R.drawable.onswich, image("Ceiling light", 0, -1));
	}

	@Test
	public void blindsGoDownAndUp() {
		openRoom("Bedroom");
		click("Blinds", 1, "key=down,objIds=BL1");
		// the slats slide in from above as the position grows
		AppDriver.waitUntil(() -> image("Blinds", 1, 1) == R.drawable.down && part("Blinds").topMargin == 0);
		click("Blinds", 0, "key=up,objIds=BL1");
		// Going up moves the slats out above the frame again, so the top margin turns negative.
		AppDriver.waitUntil(() -> image("Blinds", 0, 1) == R.drawable.up && part("Blinds").topMargin < 0);
	}

	@Test
	public void windowOpensAndCloses() {
		openRoom("Bedroom");
		click("Window", 1, "key=open,objIds=WI1");
		// An open window's part is shifted left; closed, its left margin is back at 0.
		AppDriver.waitUntil(() -> image("Window", 1, 1) == R.drawable.open && part("Window").leftMargin < 0);
		click("Window", 0, "key=close,objIds=WI1");
		AppDriver.waitUntil(() -> image("Window", 0, 1) == R.drawable.close && part("Window").leftMargin == 0);
	}

	@Test
	public void sceneIsCalled() {
		openRoom("Living room");
		ViewGroup row = AppDriver.row(a, "Evening");
		// The scene's call button is the row's last child.
		View call = row.getChildAt(row.getChildCount() - 1);
		call.performClick();
		// The click gives the button its pressed look at once, before the command has even reached
		// the server.
		assertNotNull(call.getBackground().getColorFilter());
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=call,objIds=SC1"));
		// The server marks the scene SC1 active with "1" once it has been called.
		assertEquals("1", AppDriver.server.value("SC1", "active"));
		// the pressed look goes again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(call.getBackground().getColorFilter());
	}
}
