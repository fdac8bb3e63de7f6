// Stand-in for Google Play services location (needs Google Play services, absent under Robolectric): LocationServices.
package com.google.android.gms.location;

import android.app.Activity;

/** Entry point of the location APIs. */
public final class LocationServices {

  private LocationServices() {
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
    return new FusedLocationProviderClient(activity);
  }
}
