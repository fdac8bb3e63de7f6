// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): OnMapReadyCallback.
package com.google.android.gms.maps;

/** Receives the map once it is ready. */
public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
