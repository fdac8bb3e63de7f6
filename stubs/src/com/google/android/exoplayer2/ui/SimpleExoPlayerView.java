// Stand-in for ExoPlayer: SimpleExoPlayerView, a view showing the player's media and state as text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Shows the player's state ("Playing", "Paused" or "Released") and its media URI. */
public class SimpleExoPlayerView extends FrameLayout {

  private final TextView status;
  private SimpleExoPlayer player;

  public SimpleExoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    status = new TextView(context);
    status.setTextColor(Color.WHITE);
    status.setGravity(Gravity.CENTER);
    addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setPlayer(SimpleExoPlayer player) {
    if (this.player != null) {
      this.player.setListener(null);
    }
    this.player = player;
    if (player != null) {
      player.setListener(this::show);
    }
    show();
  }

  /**
   * Text stands in for the video surface and playback controls that ExoPlayer's view draws.
   */
  private void show() {
    if (player == null) {
      status.setText(null);
      return;
    }
    String state = player.isReleased() ? "Released" : player.getPlayWhenReady() ? "Playing" : "Paused";
    status.setText(player.getMediaUri() == null ? state : state + "\n" + player.getMediaUri());
  }
}
