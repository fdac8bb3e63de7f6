/*
 * Checks the Locations screens, starting from the Locations list that the @Before step opens as an
 * admin. It covers the category headers and their colours; the category spinner and toolbar
 * search, which must narrow the map's markers exactly as they narrow the list; the map's markers,
 * camera and my-location; the detail with its own map; sharing; opening a maps app; and the events
 * held at a place. Native graphics mode lets circleColour draw a view into a bitmap and read a
 * real pixel. map finds the resumed SupportMapFragment anywhere in the fragment tree and reads the
 * markers and camera of its GoogleMap. LaterQueryHandler is installed here too, so detail queries
 * answer on a later looper task.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;
import com.soltevex.teamleader.model.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Locations jobs, through the screens as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EventsJobsTest.LaterQueryHandler.class)
public class LocationsJobsTest {

  /**
   * A new driver for each test, created in start.
   */
  private AppDriver app;

  @Before
  public void start() throws Exception {
    app = AppDriver.start().login("admin@example.com", "admin123");
    app.click("Locations");
  }

  @Test
  public void listGroupedUnderCategoryHeadersInTheirColour() throws Exception {
    List<String> texts = app.texts();
    // Seven texts starting at the Hotels header: each category header comes before the names and
    // addresses of its locations.
    assertEquals(Arrays.asList("Hotels", "Team Hotel", "5 Quay Street, Harbour City", "Venues", "Aquatics Centre",
        "1 Pool Lane, Harbour City", "City Stadium"), texts.subList(texts.indexOf("Hotels"), texts.indexOf("Hotels") + 7));
    ListView list = app.activity.findViewById(R.id.location_list_list);
    // Row 0 carries the Hotels header and row 1 the Venues header. Row 2 is a second venue, so its
    // header is hidden: a header shows only on the first row of its category.
    assertEquals(0xFFE53935, circleColour(list.getChildAt(0).findViewById(R.id.item_location_category_color)));
    assertEquals(0xFF1E88E5, circleColour(list.getChildAt(1).findViewById(R.id.item_location_category_color)));
    assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.item_location_category_layout).getVisibility());
    // the colour the layout gives the circle (app:circleColor, read through AttrIds) reaches it too
    View row = app.activity.getLayoutInflater().inflate(R.layout.item_location, list, false);
    assertEquals(0xFFD6ECFA, circleColour(row.findViewById(R.id.item_location_category_color)));
  }

  @Test
  public void filterByCategoryNarrowsListAndMap() throws Exception {
    ((Spinner) app.activity.findViewById(R.id.location_list_spinner_category)).setSelection(2);
    app.settle();
    assertEquals(Arrays.asList("Aquatics Centre", "City Stadium"), names());
    assertEquals(Arrays.asList("Aquatics Centre", "City Stadium"), titles(map()));
  }

  @Test
  public void searchByNameAddressOrCategory() throws Exception {
    // Worked cases: "Quay" matches an address, "Aqua" a name, and "Ven" the Venues category, which
    // brings in both venues.
    assertEquals(Arrays.asList("Team Hotel"), search("Quay"));
    assertEquals(Arrays.asList("Aquatics Centre"), search("Aqua"));
    assertEquals(Arrays.asList("Aquatics Centre", "City Stadium"), search("Ven"));
    // A query that matches nothing empties both the list and the map.
    assertEquals(Arrays.asList(), search("Nowhere"));
    assertEquals(Arrays.asList(), titles(map()));
  }

  /**
   * Expands the toolbar's search action and sets the query without submitting it, so the text
   * alone filters. The list and the markers must agree after every query.
   */
  private List<String> search(String text) throws Exception {
    MenuItem item = ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    item.expandActionView();
    ((SearchView) item.getActionView()).setQuery(text, false);
    app.settle();
    assertEquals(names(), titles(map()));
    return names();
  }

  @Test
  public void mapMarkersByCategoryInfoWindowAndMyLocation() throws Exception {
    GoogleMap map = map();
    // One marker per location, in list order.
    assertEquals(Arrays.asList("Team Hotel", "Aquatics Centre", "City Stadium"), titles(map));
    float[] hsv = new float[3];
    // The hotel marker's icon hue must equal the hue of the Hotels colour as computed by
    // colorToHSV; the 0.01 tolerance absorbs float rounding.
    Color.colorToHSV(0xFFE53935, hsv);
    // The marker keeps its MarkerOptions in a private field, read by reflection.
    MarkerOptions hotel = ReflectionHelpers.getField(map.getMarkers().get(0), "options");
    assertEquals(hsv[0], hotel.getIcon().hue, 0.01f);
    // The camera is fitted to the markers' bounds with 64 pixels of padding.
    assertNotNull(map.getCamera().bounds);
    assertEquals(64, map.getCamera().padding);
    // My-location stays off until the screen's own permission request is answered as granted,
    // replayed here with its request code.
    assertFalse(map.isMyLocationEnabled());
    PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
    shadowOf(app.activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(map.isMyLocationEnabled());
    app.click("Map");
    // The info window shows the name and address on two lines; tapping it opens that location's
    // detail with its notes.
    app.click("City Stadium\n10 Track Road, Harbour City");
    assertTrue(app.texts().contains("Warm-up track behind the east stand."));
  }

  @Test
  public void detailWithItsOwnMap() throws Exception {
    open("Aquatics Centre");
    assertTrue(app.texts().containsAll(Arrays.asList("Aquatics Centre", "Venues", "1 Pool Lane, Harbour City",
        "Athletes' entrance on the north side.")));
    TextView category = app.activity.findViewById(R.id.location_detail_category);
    // The category label is painted in the category's colour with white text.
    assertEquals(0xFF1E88E5, ((ColorDrawable) category.getBackground()).getColor());
    assertEquals(Color.WHITE, category.getCurrentTextColor());
    GoogleMap map = map();
    assertEquals(Arrays.asList("Aquatics Centre"), titles(map));
    // The detail's map shows only this location, zoomed to 16.
    assertEquals(16f, map.getCamera().zoom, 0f);
  }

  @Test
  public void shareALocation() throws Exception {
    // a messaging app that takes shared text
    ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
    // Registers one activity for ACTION_SEND of text/plain, so the share submenu has exactly one
    // target.
    shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(chat);
    shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(chat,
        new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    open("Team Hotel");
    Menu menu = ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu();
    // Opening the share item fills its submenu; tapping the first entry starts the send.
    menu.performIdentifierAction(R.id.action_share, 0);
    SubMenu targets = menu.findItem(R.id.action_share).getSubMenu();
    ((MenuBuilder) targets).performItemAction(targets.getItem(0), 0);
    Intent sent = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(chat, sent.getComponent());
    // The shared text is the name, address and notes on separate lines.
    assertEquals("Team Hotel\n5 Quay Street, Harbour City\nTeam office in room 101.",
        sent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void openInAMapsApp() throws Exception {
    open("Team Hotel");
    // Choice 0 is a web directions URL and choice 1 a geo URI. Both give the coordinates with six
    // decimals and the comma encoded, and the geo URI labels the point with the encoded name.
    assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.503300%2C-0.119500", maps(0).getDataString());
    assertEquals("geo:51.503300,-0.119500?q=51.503300%2C-0.119500(Team%20Hotel)", maps(1).getDataString());
  }

  /**
   * Taps Open in maps, picks a choice from the dialog's list by position and returns the started
   * intent, which must be a view intent.
   */
  private Intent maps(int choice) throws Exception {
    app.click("Open in maps");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getListView().performItemClick(null, choice, 0);
    app.settle();
    Intent intent = shadowOf(app.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent;
  }

  @Test
  public void mapsChoiceBeforeTheLocationLoads() throws Exception {
    ListView list = app.activity.findViewById(R.id.location_list_list);
    int at = names().indexOf("Team Hotel");
    list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
    // The same one-task-at-a-time wait as in the Events tests: the maps button exists before the
    // location's data arrives.
    for (int i = 0; i < 20 && app.activity.findViewById(R.id.location_detail_btn_generic_maps) == null; i++) {
      shadowOf(Looper.getMainLooper()).runOneTask(); // the screen opens, its query not yet back
    }
    app.activity.findViewById(R.id.location_detail_btn_generic_maps).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    app.settle();
    // Once settled after the early choice, the address is shown and a later choice still builds
    // the full directions URL.
    assertEquals("5 Quay Street, Harbour City",
        ((TextView) app.activity.findViewById(R.id.location_detail_address)).getText().toString());
    assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.503300%2C-0.119500", maps(0).getDataString());
  }

  @Test
  public void leavingLocationsDropsItsSyncListener() throws Exception {
    app.activity.onBackPressed();
    app.settle();
    // Reads LocalBroadcastManager's private receiver map. startsWith also matches nested and
    // anonymous classes of LocationsPresenter, so none of its listeners may remain after leaving.
    Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app.activity), "mReceivers");
    for (Object receiver : receivers.keySet()) {
      assertFalse(receiver.getClass().getName(), receiver.getClass().getName().startsWith(LocationsPresenter.class.getName()));
    }
  }

  @Test
  public void eventsAtALocation() throws Exception {
    open("Aquatics Centre");
    app.click("Events here");
    // The events list opened from a location holds only that location's events.
    assertEquals(Arrays.asList("Morning swim practice", "100m freestyle heats"), EventsJobsTest.titles(app));
  }

  private void open(String name) throws Exception {
    // Converts the adapter index to a child index, so the row must be laid out; settles so the
    // detail is showing.
    ListView list = app.activity.findViewById(R.id.location_list_list);
    int at = names().indexOf(name);
    list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
    app.settle();
  }

  private static int circleColour(View circle) {
    // Lays the view out at 16 by 16, draws it into a bitmap and reads the centre pixel, away from
    // the circle's edge.
    circle.layout(0, 0, 16, 16);
    Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    circle.draw(new Canvas(bitmap));
    return bitmap.getPixel(8, 8);
  }

  /**
   * Names of the Location behind each adapter position, including rows scrolled off screen.
   */
  private List<String> names() {
    ListView list = app.activity.findViewById(R.id.location_list_list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      names.add(((Location) list.getItemAtPosition(i)).name);
    }
    return names;
  }

  /** The map shown last (the stand-in hands its map to anyone who asks). */
  private GoogleMap map() throws Exception {
    // A one-element array carries the map out of the lambda. Settling lets the callback run; if it
    // never runs, the result is null.
    GoogleMap[] map = new GoogleMap[1];
    find(app.activity.getSupportFragmentManager()).getMapAsync(m -> map[0] = m);
    app.settle();
    return map[0];
  }

  /**
   * Depth-first over each fragment and its children. Only a resumed map fragment counts, so a map
   * on a screen behind the current one is skipped, and the last match in iteration order wins.
   */
  private static SupportMapFragment find(FragmentManager fm) {
    SupportMapFragment found = null;
    for (Fragment f : fm.getFragments()) {
      if (f instanceof SupportMapFragment && f.isResumed()) {
        found = (SupportMapFragment) f;
      } else if (f.isAdded() && find(f.getChildFragmentManager()) != null) {
        found = find(f.getChildFragmentManager());
      }
    }
    return found;
  }

  /**
   * Marker titles in the order the map holds them.
   */
  private static List<String> titles(GoogleMap map) {
    List<String> titles = new ArrayList<>();
    for (Marker marker : map.getMarkers()) {
      titles.add(marker.getTitle());
    }
    return titles;
  }
}
