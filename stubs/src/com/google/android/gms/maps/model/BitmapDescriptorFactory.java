// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {

  private BitmapDescriptorFactory() {
  }

  /** The default pin in a hue, 0 to 360 degrees. */
  public static BitmapDescriptor defaultMarker(float hue) {
    return new BitmapDescriptor(hue);
  }
}
