// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera updates. */
public final class CameraUpdateFactory {

  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
    return new CameraUpdate(latLng, zoom, null, 0);
  }

  /** Fits the bounds; the target is their centre. */
  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    // Zoom stays NaN here, unlike Maps, which works out the zoom that fits the bounds.
    return new CameraUpdate(centre, Float.NaN, bounds, padding);
  }
}
