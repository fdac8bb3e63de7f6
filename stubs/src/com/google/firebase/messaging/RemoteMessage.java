// Stand-in for Firebase Cloud Messaging: RemoteMessage, read from the extras of the message intent.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message. Extras gcm.notification.title and gcm.notification.body make its notification;
 * the other string extras, save the gcm., google. and from keys, are its data.
 */
public class RemoteMessage {

  private final Bundle extras;

  public RemoteMessage(Bundle extras) {
    this.extras = extras;
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  /** The notification part, or null for a data-only message. */
  public Notification getNotification() {
    String title = extras.getString("gcm.notification.title");
    String body = extras.getString("gcm.notification.body");
    return title == null && body == null ? null : new Notification(title, body);
  }

  /** The title and body shown for a message. */
  public static class Notification {

    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
