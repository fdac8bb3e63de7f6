// Stand-in for ExoPlayer: c.a.a.b.o0.f is ExtractorMediaSource.
package c.a.a.b.o0;

import android.net.Uri;
import android.os.Handler;

import c.a.a.b.l0.c_2;
import c.a.a.b.r0.m;

/** The media at a URI. */
public class f {

  private final Uri uri;

  public f(Uri uri, m dataSourceFactory, c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
