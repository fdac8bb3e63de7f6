// Stand-in for Firebase Analytics: events are logged to android.util.Log and kept in a list, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the app's analytics events. */
public final class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  private final Context context;
  private final List<String> events = new CopyOnWriteArrayList<>();

  private FirebaseAnalytics(Context context) {
    this.context = context;
  }

  /** The instance of the given context's application. */
  public static synchronized FirebaseAnalytics getInstance(Context context) {
    Context application = context.getApplicationContext();
    // A new application context gets a fresh instance and empty event list here; Firebase keeps
    // one instance per process.
    if (instance == null || instance.context != application) {
      instance = new FirebaseAnalytics(application);
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", "Logging event: " + name + (params == null ? "" : " " + params));
    events.add(name);
  }

  /** The names of the events logged so far, oldest first. */
  public List<String> getLoggedEvents() {
    return Collections.unmodifiableList(events);
  }
}
