/*
 * Drives the dispatch request screen opened from Home. Location permission and a fixed GPS fix are
 * prepared before login, then the tests send a message, make the send fail, or start with no
 * network. Results are checked on the screen, in the dialogs it shows, and in the test backend's
 * store of dispatch requests.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: a dispatch request from Home's Dispatch button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DispatchJobsTest {

  private AppDriver app;

  @Before
  public void logIn() throws Exception {
    // Permission and fix are in place before the app starts, so the screen can find a last known
    // location when it opens.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(51.5);
    here.setLongitude(-0.12);
    // Stamped with the current time so the fix is recent.
    here.setTime(System.currentTimeMillis());
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(locations).simulateLocation(here);
    app = AppDriver.start().login("admin@example.com", "admin123");
  }


  @Test
  public void sendsMessageAndLastLocationThenClosesOnce() throws Exception {
    app.click("Dispatch");
    assertTrue(app.texts().contains("Your message and your last known location are sent to the dispatch team.\n\n"
        + "Dispatch sends your name and last location to the team's operations desk."));
    Fragment screen = app.activity.getSupportFragmentManager().findFragmentById(R.id.container);
    // A one-element array lets the map callback hand its result back out of the lambda.
    boolean[] myLocation = new boolean[1];
    ((SupportMapFragment) screen.getChildFragmentManager().getFragments().get(0)).getMapAsync(map -> myLocation[0] = map.isMyLocationEnabled());
    // The map callback is posted to the main looper; idling it runs the callback before the
    // assertion.
    ShadowLooper.idleMainLooper();
    assertTrue(myLocation[0]);
    ((EditText) app.activity.findViewById(R.id.send_dispatch_request_edit_message)).setText("Athlete injured at the pool.");
    app.click("Send request");
    // The first stored dispatch request; its message and coordinates are joined into one string so
    // one assertion covers all three.
    JSONObject sent = new JSONObject(AppDriver.backend("GET", "/admin/store/dispatchRequests")).getJSONArray("dispatchRequests").getJSONObject(0);
    // The typed message arrives as written, together with the simulated fix of 51.5 and -0.12.
    assertEquals("Athlete injured at the pool. 51.5 -0.12", sent.getString("message") + " " + sent.getDouble("latitude") + " " + sent.getDouble("longitude"));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("The dispatch team has received your request.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.settle();
    // Closing the dialog goes back to Home while the activity stays alive: only the dispatch
    // screen closes, not the whole app.
    assertFalse(app.activity.isFinishing());
    assertTrue(app.texts().contains("Harbour City Swim & Track Team")); // back on Home
  }

  @Test
  public void failedSendShowsTheErrorDialog() throws Exception {
    app.click("Dispatch");
    System.setProperty("https.proxyHost", "127.0.0.1"); // nothing listens there: the request can't reach the server
    System.setProperty("https.proxyPort", "9");
    try {
      app.click("Send request");
    } finally {
      // Cleared in finally so later tests reach the backend even if the click throws.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // With no server reachable, the screen shows its failure dialog instead of the confirmation.
    assertEquals("The request could not be sent. Please try again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void offlineAsksFirstThenContinues() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is how the shadow reports being offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    app.click("Dispatch");
    // Offline, the Dispatch button first shows this location notice before the screen.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Dispatch sends your location with your request. Continue to allow the app to use your location.",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.settle();
    // After continuing, the send screen is open.
    assertTrue(app.texts().contains("Send request"));
  }
}
