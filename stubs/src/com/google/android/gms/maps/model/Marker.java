// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): Marker.
package com.google.android.gms.maps.model;

/** A marker on the map; each one is distinct (identity equality). */
public final class Marker {

  private final MarkerOptions options;

  public Marker(MarkerOptions options) {
    this.options = options;
  }

  public LatLng getPosition() {
    return options.getPosition();
  }

  public String getTitle() {
    return options.getTitle();
  }

  public String getSnippet() {
    return options.getSnippet();
  }
}
