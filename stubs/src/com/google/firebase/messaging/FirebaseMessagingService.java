// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService, a plain Service fed by intents.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hands each start intent to the subclass: com.google.firebase.MESSAGING_EVENT (message extras,
 * see {@link RemoteMessage}) to {@link #onMessageReceived}, com.google.firebase.messaging.NEW_TOKEN
 * (extra "token") to {@link #onNewToken}. It runs them on the main thread and stops after each.
 */
public class FirebaseMessagingService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // These callbacks run on the main thread here; Firebase calls them on a background thread.
      if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
      } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
        onNewToken(intent.getStringExtra("token"));
      }
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  public void onNewToken(String token) {
  }
}
