// Stand-in for ExoPlayer: c.a.a.b.f0 is SimpleExoPlayer; it records its media, play/pause and release, and plays nothing.
package c.a.a.b;

import android.net.Uri;

import c.a.a.b.o0.f;

/** A player's state: the media prepared, whether it plays, whether it was released. */
public class f0 {

  private Uri mediaUri;
  private boolean playWhenReady;
  private boolean released;
  private Runnable listener;

  f0() {
  }

  /** prepare. */
  public void d0(f mediaSource) {
    mediaUri = mediaSource.getUri();
    changed();
  }

  /** setPlayWhenReady: true plays, false pauses. */
  public void d(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    changed();
  }

  /** release. */
  public void a() {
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
