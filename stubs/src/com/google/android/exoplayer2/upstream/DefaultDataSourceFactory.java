// Stand-in for ExoPlayer: DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Where media data is read from; nothing is read here. */
public class DefaultDataSourceFactory {

  /**
   * Both arguments are ignored here.
   */
  public DefaultDataSourceFactory(Context context, String userAgent) {
  }
}
