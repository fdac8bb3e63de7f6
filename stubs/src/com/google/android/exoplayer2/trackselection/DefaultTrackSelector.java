// Stand-in for ExoPlayer: DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks to play; nothing is picked here. */
public class DefaultTrackSelector {

  /**
   * Ignores the factory here.
   */
  public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
  }
}
