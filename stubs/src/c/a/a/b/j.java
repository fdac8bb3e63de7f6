// Stand-in for ExoPlayer: c.a.a.b.j is ExoPlayerFactory.
package c.a.a.b;

import android.content.Context;

import c.a.a.b.q0.c_2;

/** Makes players. */
public final class j {

  private j() {
  }

  /** newSimpleInstance. */
  public static f0 a(Context context, c_2 trackSelector) {
    return new f0();
  }
}
