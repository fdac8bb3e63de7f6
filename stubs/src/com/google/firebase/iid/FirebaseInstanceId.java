// Stand-in for Firebase Instance ID: the push token is made on this device (a random UUID) and kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out this device's push token. Nothing delivers it to the messaging service's onNewToken:
 * start that service with a com.google.firebase.messaging.NEW_TOKEN intent to stand for FCM.
 */
public class FirebaseInstanceId {

  private static FirebaseInstanceId instance;

  private final Context context;

  private FirebaseInstanceId(Context context) {
    this.context = context;
  }

  /** The instance of the running application. */
  public static synchronized FirebaseInstanceId getInstance() {
    Context application = ActivityThread.currentApplication();
    if (instance == null || instance.context != application) {
      instance = new FirebaseInstanceId(application);
    }
    return instance;
  }

  /** A task whose result holds the token. */
  public Task<InstanceIdResult> getInstanceId() {
    SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    String token = preferences.getString("token", null);
    if (token == null) {
      // A random UUID, not an FCM registration token, is kept here until app data is cleared.
      token = UUID.randomUUID().toString();
      preferences.edit().putString("token", token).apply();
    }
    return Tasks.forResult(new InstanceIdResult(token));
  }
}
