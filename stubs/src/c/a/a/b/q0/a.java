// Stand-in for ExoPlayer: c.a.a.b.q0.a is AdaptiveTrackSelection; a_2 is its Factory.
package c.a.a.b.q0;

import c.a.a.b.r0.k;

/** Track selection that adapts to bandwidth. */
public class a {

  private a() {
  }

  /** Factory of adaptive track selections. */
  public static class a_2 {

    public final k bandwidthMeter;

    public a_2(k bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
    }
  }
}
