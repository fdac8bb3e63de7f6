// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): GoogleMap keeps its markers, camera and my-location flag.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The map state. {@link SupportMapFragment} shows the markers as rows, and a tap on a row is a tap
 * on that marker's info window.
 */
public class GoogleMap {

  private final List<Marker> markers = new ArrayList<>();
  private final Consumer<GoogleMap> onMarkersChanged;
  private CameraUpdate camera;
  private boolean myLocationEnabled;
  private OnInfoWindowClickListener infoWindowClickListener;

  GoogleMap(Consumer<GoogleMap> onMarkersChanged) {
    this.onMarkersChanged = onMarkersChanged;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    onMarkersChanged.accept(this);
    return marker;
  }

  /** Removes every marker. */
  public void clear() {
    markers.clear();
    onMarkersChanged.accept(this);
  }

  public void moveCamera(CameraUpdate update) {
    // The update is only recorded here; Maps moves the view.
    camera = update;
  }

  public void setMyLocationEnabled(boolean enabled) {
    // Only the flag is kept here, with no permission check and no location layer, unlike Maps,
    // which throws SecurityException without location permission.
    myLocationEnabled = enabled;
  }

  public boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  /**
   * The map refresh that SendDispatchRequestFragment calls; nothing here needs refreshing, so it
   * leaves the map as it is.
   */
  public void b() {
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    infoWindowClickListener = listener;
  }

  /** The markers, in the order they were added. */
  public List<Marker> getMarkers() {
    return Collections.unmodifiableList(new ArrayList<>(markers));
  }

  /** The last camera update moved to, or null. */
  public CameraUpdate getCamera() {
    return camera;
  }

  void clickInfoWindow(Marker marker) {
    if (infoWindowClickListener != null) {
      infoWindowClickListener.onInfoWindowClick(marker);
    }
  }

  /** Called when a marker's info window is tapped. */
  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }
}
