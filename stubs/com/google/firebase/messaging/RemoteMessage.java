/* Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase messaging is not served as a jar). */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** a push message: its data map and, unless it is data only, a notification title and body */
public class RemoteMessage {
	private final Map<String, String> mData;
	private final Notification mNotification;

	public RemoteMessage(Map<String, String> data, String title, String body) {
		mData = data == null ? new HashMap<String, String>() : data;
		mNotification = title == null && body == null ? null : new Notification(title, body);
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public static class Notification {
		private final String mTitle;
		private final String mBody;

		Notification(String title, String body) {
			mTitle = title;
			mBody = body;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBody() {
			return mBody;
		}
	}
}
