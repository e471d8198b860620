/*
 * Starts the home server, stores an account and opens home, where the unconfirmed counter must
 * read 1 before the message list with its two entries is opened. Opening a message sends ackmsg
 * for it, and a context-menu delete sends delmsg and shrinks the list. A pushed message both shows
 * a popup and joins the list, and the popup's OK sends ackmsg with the id the server returned.
 * Last, a message pushed while the list is paused lands in the parser's message data, and after
 * resuming a newer one reaches the list.
 */
package com.altadex.subview.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altadex.AppDriver;
import com.altadex.common.commondefine;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages: unconfirmed count, acknowledge and read, delete, and a pushed popup acknowledged with OK. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@After
	public void stop() {
		// The server is reached through a static field, so it is stopped after every test,
		// including a failing one.
		AppDriver.server.stop();
	}

	@Test
	public void readAcknowledgeDeleteAndPopup() throws Exception {
		AppDriver.startServer();
		AppDriver.account(0, "admin", "secret", true);
		Activity home = AppDriver.start();
		TextView count = home.findViewById(R.id.id_image_unconfirmed);
		// The counter is filled after start-up, so the test polls until it is visible and reads 1.
		AppDriver.waitUntil(() -> count.isShown() && count.getText().toString().equals("1"));

		home.findViewById(R.id.id_image_message).performClick();
		Activity a = AppDriver.follow();
		assertEquals(MessageActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.id_list);
		assertEquals(2, list.getCount());

		Activity d = AppDriver.tap(a, "Window open in the bedroom");
		assertEquals(MessageDetailActivity.class, d.getClass());
		assertEquals("Window open in the bedroom", ((TextView) d.findViewById(R.id.id_detail)).getText().toString());
		// Opening the detail is enough to trigger ackmsg, and the command log is polled until it
		// holds that command.
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=ackmsg,objIds=V1,value=m1"));
		d.findViewById(R.id.id_back).performClick();
		// Back from the detail must return to the same list activity, whose list is used again
		// below.
		AppDriver.leave(d, a);

		AppDriver.contextItem(a, list, AppDriver.row(list, "Heating service done"), R.id.delete);
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=delmsg,objIds=V1,value=m2"));
		assertEquals(1, list.getCount());

		// pushMessage returns the new message's id, which is matched in the ackmsg awaited below.
		String id = AppDriver.server.pushMessage("Smoke in the kitchen", 4, true, 60000);
		AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Smoke in the kitchen", ((TextView) p.getContentView().findViewById(R.id.id_title)).getText().toString());
		AppDriver.waitUntil(() -> AppDriver.row(list, "Smoke in the kitchen") >= 0);
		p.getContentView().findViewById(R.id.id_button).performClick();
		// OK closes the popup at once, while the ackmsg it causes is awaited in the command log.
		assertFalse(p.isShowing());
		AppDriver.waitUntil(() -> AppDriver.server.commands().contains("key=ackmsg,objIds=V1,value=" + id));

		// a message that comes while no screen is in front is kept, and later ones still come
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		AppDriver.server.pushMessage("Door open", 1, false, 0);
		// A paused list is not checked; instead the parser's message-processing data source must
		// contain the text.
		AppDriver.waitUntil(() -> commondefine.JSONPARSER.getMessageProcessing().m_dataSource.toString().contains("Door open"));
		// After resuming, a further push must still reach the visible list.
		AppDriver.resume(a);
		AppDriver.server.pushMessage("Door closed", 1, false, 0);
		AppDriver.waitUntil(() -> AppDriver.row(list, "Door closed") >= 0);
	}
}
