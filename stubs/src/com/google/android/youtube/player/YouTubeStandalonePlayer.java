// Stand-in for the YouTube Android Player API: YouTubeStandalonePlayer.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Intents that play a video in the YouTube app. */
public final class YouTubeStandalonePlayer {

  private YouTubeStandalonePlayer() {
  }

  /**
   * The intent that opens the YouTube app on the video. Starting it fails with
   * ActivityNotFoundException where that app is missing.
   */
  public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay,
      boolean lightboxMode) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
        .setPackage("com.google.android.youtube")
        .putExtra("developer_key", developerKey)
        .putExtra("app_package", activity.getPackageName())
        .putExtra("start_time_millis", timeMillis)
        .putExtra("autoplay", autoplay)
        .putExtra("lightbox_mode", lightboxMode);
  }
}
