// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where the camera goes: a target and zoom, or bounds to fit with a padding in pixels. */
public final class CameraUpdate {

  /**
   * These fields are public here, while the Maps class exposes none.
   */
  public final LatLng target;
  public final float zoom;
  public final LatLngBounds bounds;
  public final int padding;

  CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
    this.target = target;
    this.zoom = zoom;
    this.bounds = bounds;
    this.padding = padding;
  }
}
