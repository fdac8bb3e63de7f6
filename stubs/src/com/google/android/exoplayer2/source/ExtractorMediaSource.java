// Stand-in for ExoPlayer: ExtractorMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/** The media at a URI. */
public class ExtractorMediaSource {

  private final Uri uri;

  public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
    // Only the URI is kept; the other arguments are ignored.
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
