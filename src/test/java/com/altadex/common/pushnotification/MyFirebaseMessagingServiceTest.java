/*
 * Feeds pushes straight into the messaging service's onMessageReceived, before any screen has run,
 * and reads what the notification manager then holds. Three accounts are stored, and only the last
 * is checked. A push for the checked account posts nothing. A push for another account posts a
 * notification that opens MainActivity with that account's id. Following that launch makes the
 * other account the checked one.
 */
package com.altadex.common.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.altadex.AppDriver;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.remotefox.ControlsListActivity;
import com.altadex.remotefox.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** A push for another account than the checked one posts a notification that opens that account. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	@Test
	public void pushForAnotherAccountNotifiesAndOpensIt() {
		// All three share the same credentials, so only their primary keys tell them apart in the
		// pushes.
		ProfileData other = AppDriver.account(2, "admin", "secret", false);
		ProfileData third = AppDriver.account(2, "admin", "secret", false);
		ProfileData checked = AppDriver.account(2, "admin", "secret", true);
		// no screen has run: the app is started for the push
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "" + checked.primaryKey), "Alarm", "Hall"));
		// The checked account's push gives no notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "" + other.primaryKey), "Alarm", "Window open"));
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "" + third.primaryKey), "Alarm", "Door open"));
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// One notification for each of the two other accounts; the one to check is found by its
		// text, not by its place in the list.
		assertEquals(2, posted.size());
		Notification window = posted.stream()
			.filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Window open")).findFirst().get();
		assertEquals("Alarm", window.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The intent saved in the notification's PendingIntent is what a tap would start.
		Intent tapped = shadowOf(window.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("" + other.primaryKey, tapped.getStringExtra("id"));
		AppDriver.launch(tapped);
		// Launching the tapped intent and following what it starts ends on the controls list.
		assertEquals(ControlsListActivity.class, AppDriver.follow().getClass());
		assertEquals(other.primaryKey, commondefine.PROFILE_DB.getCheckedProfileData().primaryKey);

		// a data-only push, without a notification part, is announced too
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "" + third.primaryKey), null, null));
		// The count goes from 2 to 3 although third already had a notification, so each push posts
		// its own.
		assertEquals(3, shadowOf(nm).getAllNotifications().size());
	}
}
