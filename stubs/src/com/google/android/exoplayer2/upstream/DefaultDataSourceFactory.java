// Stand-in for ExoPlayer: DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Where media data is read from, and the user agent it is read with. */
public class DefaultDataSourceFactory {

  public final Context context;
  public final String userAgent;

  public DefaultDataSourceFactory(Context context, String userAgent) {
    this.context = context;
    this.userAgent = userAgent;
  }
}
