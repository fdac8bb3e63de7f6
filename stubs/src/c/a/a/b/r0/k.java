// Stand-in for ExoPlayer: c.a.a.b.r0.k is DefaultBandwidthMeter.
package c.a.a.b.r0;

/** Bandwidth estimate for track selection; nothing is measured here. */
public class k {
}
