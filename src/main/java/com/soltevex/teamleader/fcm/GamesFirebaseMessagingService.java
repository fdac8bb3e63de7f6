/*
 * Handles Firebase Cloud Messaging callbacks. An incoming message whose notification has a
 * non-empty body becomes a system notification that opens MainActivity with the message's nid as
 * an extra. A refreshed registration token is saved to the session store, and when credentials
 * exist it is sent on by starting GamesService with a RegisterDevice message. showNotification is
 * called only from onMessageReceived, which has already checked the body, and it checks again
 * before building.
 */
package com.soltevex.teamleader.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.SessionStore;
import com.soltevex.teamleader.helper.DoubleParser;
import com.soltevex.teamleader.service.GamesService;
import com.soltevex.teamleader.service.RegisterDevice;
import com.soltevex.teamleader.service.broadcast.ServiceStarter;
import com.soltevex.teamleader.storage.SharedPreferencesStore;
import com.soltevex.teamleader.ui.MainActivity;

public class GamesFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage remoteMessage) {
        // The nid data value becomes the int id passed to MainActivity, both as an extra and as
        // the intent action.
        int id = DoubleParser.parseId(remoteMessage.getData().get("nid"));
        String notificationBody = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        if (TextUtils.isEmpty(notificationBody)) {
            return;
        }

        // A missing or empty title falls back to the app name.
        String title = remoteMessage.getNotification().getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.soltevex.teamleader.EXTRA_NOTIFICATION_ID", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Integer.toString(id)); // Ensures PendingIntent doesn't get re-used
        // Request code 0 is shared by all notifications, so the per-id action set above is what
        // keeps their PendingIntents apart; FLAG_ONE_SHOT allows each PendingIntent to be sent
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(title)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Every notification is posted with id 0, so a new message replaces the one already
            // shown instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved whether or not the user has credentials, and server registration is
        // started only when credentials exist.
        SessionStore sessionStore = new SessionStore(new SharedPreferencesStore(this));
        sessionStore.setRegistrationToken(token);
        if (sessionStore.hasCredentials()) {
            RegisterDevice action = new RegisterDevice(token);
            new ServiceStarter(this).start(action.toMessage(), GamesService.class);
        }
    }
}
