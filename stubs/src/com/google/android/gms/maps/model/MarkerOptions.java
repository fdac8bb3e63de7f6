// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): MarkerOptions.
package com.google.android.gms.maps.model;

/** What a marker is made of. */
public final class MarkerOptions {

  private BitmapDescriptor icon;
  private LatLng position;
  private String title;
  private String snippet;

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions snippet(String snippet) {
    this.snippet = snippet;
    return this;
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }

  public LatLng getPosition() {
    return position;
  }

  public String getTitle() {
    return title;
  }

  public String getSnippet() {
    return snippet;
  }
}
