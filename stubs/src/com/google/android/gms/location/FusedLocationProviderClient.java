// Stand-in for Google Play services location (needs Google Play services, absent under Robolectric): FusedLocationProviderClient answers from Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Reads the device's location. Callers hold the location permission. */
public class FusedLocationProviderClient {

  private final LocationManager locationManager;

  FusedLocationProviderClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** The newest last known location over the enabled providers; null when none has one. */
  @SuppressLint("MissingPermission")
  public Task<Location> getLastLocation() {
    Location newest = null;
    // Picks the newest last known fix by getTime, not Play services' fused location; the returned
    // task is already complete.
    for (String provider : locationManager.getProviders(true)) {
      Location location = locationManager.getLastKnownLocation(provider);
      if (location != null && (newest == null || location.getTime() > newest.getTime())) {
        newest = location;
      }
    }
    return Tasks.forResult(newest);
  }
}
