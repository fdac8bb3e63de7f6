// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): BitmapDescriptor, a marker icon.
package com.google.android.gms.maps.model;

/** A marker icon: the default pin in a hue. */
public final class BitmapDescriptor {

  /**
   * This field is public here, while Maps' descriptor exposes nothing.
   */
  public final float hue;

  BitmapDescriptor(float hue) {
    this.hue = hue;
  }
}
