package com.altadex.imsdroid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.app.foxapp.R;
import com.altadex.common.pushnotification.NotificationID;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;

/**
 * The app's SIP engine. Besides the stack's services it keeps two notifications: the registration
 * state, and the call going on, which a door station's call shows with the station's title.
 */
public class Engine extends NgnEngine {
	private static final String CHANNEL_ID = "SIP_CHANNEL_ID";

	// taken from the app's counter, so push notifications never replace these two
	private final int mAppNotifId = NotificationID.getID();
	private final int mAVCallNotifId = NotificationID.getID();

	public static NgnEngine getInstance() {
		// NgnEngine.getInstance may have made a plain engine first; the app needs this one.
		if (!(sInstance instanceof Engine)) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	public void showAppNotif(int drawableId, String text) {
		showNotification(mAppNotifId, drawableId, null, text);
	}

	public void showAVCallNotif(int drawableId, String text) {
		showNotification(mAVCallNotifId, drawableId, null, text);
	}

	public void showAVCallDSNotif(int drawableId, String text, String peer, String doorTitle) {
		showNotification(mAVCallNotifId, drawableId, doorTitle, text + " (" + peer + ")");
	}

	public void cancelAVCallNotif() {
		Context context = NgnApplication.getContext();
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mAVCallNotifId);
		}
	}

	/** A null title shows the app's name. */
	private void showNotification(int id, int drawableId, String title, String text) {
		Context context = NgnApplication.getContext();
		if (context == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.sip_channel_name), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(drawableId)
			.setContentTitle(title == null ? context.getString(R.string.app_name) : title)
			.setContentText(text)
			.setOngoing(true);
		notificationManager.notify(id, builder.build());
	}
}
