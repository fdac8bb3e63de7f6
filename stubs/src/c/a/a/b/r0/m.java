// Stand-in for ExoPlayer: c.a.a.b.r0.m is DefaultDataSourceFactory.
package c.a.a.b.r0;

import android.content.Context;

/** Where media data is read from, and the user agent it is read with. */
public class m {

  public final Context context;
  public final String userAgent;

  public m(Context context, String userAgent) {
    this.context = context;
    this.userAgent = userAgent;
  }
}
