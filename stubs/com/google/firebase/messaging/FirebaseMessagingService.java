/* Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase messaging is not served as a jar). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** receives push messages and new tokens; subclasses override the callbacks */
public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
