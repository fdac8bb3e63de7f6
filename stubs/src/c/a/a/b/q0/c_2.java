// Stand-in for ExoPlayer: c.a.a.b.q0.c_2 is DefaultTrackSelector.
package c.a.a.b.q0;

/** Picks the tracks to play. */
public class c_2 {

  public final a.a_2 trackSelectionFactory;

  public c_2(a.a_2 trackSelectionFactory) {
    this.trackSelectionFactory = trackSelectionFactory;
  }
}
