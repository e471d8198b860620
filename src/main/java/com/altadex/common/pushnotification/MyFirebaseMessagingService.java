package com.altadex.common.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.foxapp.R;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.imsdroid.IMSDroid;
import com.altadex.remotefox.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM_Service";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the "id" entry of the data payload is read; it is compared with the checked
        // profile's primaryKey.
        Map<String, String> message_data = remoteMessage.getData();
        // Stays 0 when "id" is missing or not a number, because Integer.valueOf throws
        // NumberFormatException in both cases.
        int id_data = 0;
        try {
            id_data = Integer.valueOf(message_data.get("id"));
        } catch(NumberFormatException  e){
            Log.e(TAG,"no ID received");
        }
        Log.d(TAG, "this is the id: " + id_data);

        // Title and body come from the notification part of the message, not from the data map.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title_data = notification != null ? notification.getTitle() : null;

        String body_data = notification != null ? notification.getBody() : null;

        Log.d(TAG, "Notification Message Title: " + title_data);
        Log.d(TAG, "Notification Message Body: " + body_data);

        // A push usually arrives while no screen has run, so the accounts are opened here too.
        if (commondefine.PROFILE_DB == null)
            commondefine.PROFILE_DB = new DBProfileHelper(this);

        // only notify for messages belonging to an account other than the selected one
        if(id_data!= commondefine.PROFILE_DB.getCheckedProfileData().primaryKey) {

            CharSequence name = IMSDroid.getContext().getString(R.string.channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                // The channel ID must equal the one given to the builder below; re-creating an
                // existing channel on each message does not reset the user's settings for it.
                NotificationChannel mChannel = new NotificationChannel("FOX_CHANNEL_ID", name, importance);
                // A pattern holding only a zero delay gives no vibration.
                mChannel.setVibrationPattern(new long[]{0});
                if(mNotificationManager !=null) {mNotificationManager.createNotificationChannel(mChannel);}
            }


                Log.d(TAG,"we got the message from an other account!");
                // prepare intent which is triggered if the
                // notification is selected

                Intent intent = new Intent(this, MainActivity.class);

                // The id travels as a String extra, so the receiving activity has to read it as a
                // String.
                intent.putExtra("id", String.valueOf(id_data));
                // The account id as request code gives each account its own PendingIntent; a newer
                // message for the same account replaces that one's extras.
                PendingIntent pIntent = PendingIntent.getActivity(this, id_data, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, "FOX_CHANNEL_ID")
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setContentTitle(title_data)
                                .setContentText(body_data)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setContentIntent(pIntent)
                                .setAutoCancel(true);

                // notificationID allows you to update the notification later on.
                if(mNotificationManager != null)
                    mNotificationManager.notify(NotificationID.getID(), mBuilder.build());

        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // The token itself is kept out of the log.
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hands the token to the home server: the next login sends it as devToken.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        commondefine.registerToken = token;
    }
}
