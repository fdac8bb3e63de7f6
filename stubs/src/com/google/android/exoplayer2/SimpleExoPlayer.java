// Stand-in for ExoPlayer: SimpleExoPlayer records its media, play/pause and release, and plays nothing.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/** A player's state: the media prepared, whether it plays, whether it was released. */
public class SimpleExoPlayer {

  private Uri mediaUri;
  private boolean playWhenReady;
  private boolean released;
  private Runnable listener;

  SimpleExoPlayer() {
  }

  public void prepare(ExtractorMediaSource mediaSource) {
    // Only the URI is kept here, unlike ExoPlayer, whose prepare starts loading the media; nothing
    // plays.
    mediaUri = mediaSource.getUri();
    changed();
  }

  /** True plays, false pauses. */
  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    changed();
  }

  public void release() {
    released = true;
    playWhenReady = false;
    changed();
  }

  public Uri getMediaUri() {
    return mediaUri;
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public boolean isReleased() {
    return released;
  }

  /** Runs after every change of state; used by the view showing the player. */
  public void setListener(Runnable listener) {
    this.listener = listener;
  }

  private void changed() {
    if (listener != null) {
      listener.run();
    }
  }
}
