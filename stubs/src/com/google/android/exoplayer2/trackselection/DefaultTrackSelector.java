// Stand-in for ExoPlayer: DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks to play. */
public class DefaultTrackSelector {

  public final AdaptiveTrackSelection.Factory trackSelectionFactory;

  public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    this.trackSelectionFactory = trackSelectionFactory;
  }
}
