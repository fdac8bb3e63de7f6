// Stand-in for ExoPlayer: DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

/** Bandwidth estimate for track selection; nothing is measured here. */
public class DefaultBandwidthMeter {
}
