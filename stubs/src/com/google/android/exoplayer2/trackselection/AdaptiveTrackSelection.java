// Stand-in for ExoPlayer: AdaptiveTrackSelection and its Factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Track selection that adapts to bandwidth. */
public class AdaptiveTrackSelection {

  private AdaptiveTrackSelection() {
  }

  /** Factory of adaptive track selections. */
  public static class Factory {

    /**
     * The bandwidth meter is ignored here.
     */
    public Factory(DefaultBandwidthMeter bandwidthMeter) {
    }
  }
}
