/*
 * Drives the app through AppDriver (log in, tap views by their text, settle the looper) and checks
 * the Events screens: the day-grouped schedule, the discipline filter, the detail in the event's
 * own time zone, and add, edit and delete against the backend store. Every test first reaches
 * Schedule through schedule or start, because open, titles and the spinner lookups read views of
 * the Schedule screen. The row helpers read adapter items, so rows scrolled off screen still
 * count. LaterQueryHandler, installed for the whole class by @Config, makes content queries answer
 * on a later main-looper task, which lets two tests act while a screen still waits for its data.
 */
package com.soltevex.teamleader.ui;

import android.app.TimePickerDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;
import com.soltevex.teamleader.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Events jobs, through the screens as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventsJobsTest.LaterQueryHandler.class)
public class EventsJobsTest {

  /**
   * Replaced at the start of each test; every helper reads the current activity through it.
   */
  private AppDriver app;

  private void start(String email, String password) throws Exception {
    app = AppDriver.start().login(email, password);
  }

  private ListView schedule(String email, String password) throws Exception {
    start(email, password);
    app.click("Schedule");
    return app.activity.findViewById(R.id.event_list_list);
  }

  /**
   * Searches only the children currently laid out, so a row scrolled out of view is reported as
   * missing.
   */
  private void open(String title) throws Exception {
    ListView list = app.activity.findViewById(R.id.event_list_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(R.id.item_event_title);
      if (title.contentEquals(label.getText())) {
        // Adding the first visible position turns the child index into an adapter position: child
        // 2 with first visible position 1 is item 3.
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        // Settled so the detail screen is showing before the caller reads its texts.
        app.settle();
        return;
      }
    }
    throw new AssertionError("no row " + title + " in " + app.texts());
  }

  @Test
  public void scheduleByDayScrolledToToday() throws Exception {
    ListView list = schedule("admin@example.com", "admin123");
    // The list opens one item down rather than at the top, and the texts then include today's
    // heading and that day's events.
    assertEquals(1, list.getFirstVisiblePosition());
    // The schedule writes times in lowercase and names the zone in full.
    assertTrue(app.texts().containsAll(Arrays.asList(today(), "9:00 am", "Coordinated Universal Time",
        "Morning swim practice", "Aquatics Centre", "6:00 pm", "Team meeting", "Team Hotel")));
    // The second laid-out row's divider must have the same colour the Locations tests expect for
    // the Hotels category circle.
    ColorDrawable hotel = (ColorDrawable) list.getChildAt(1).findViewById(R.id.item_event_divider).getBackground();
    assertEquals(0xFFE53935, hotel.getColor());
  }

  @Test
  public void filterByDiscipline() throws Exception {
    assertEquals(Arrays.asList("All disciplines", "Athletics", "Swimming", "Team Staff"),
        disciplines("admin@example.com", "admin123"));
    Spinner spinner = app.activity.findViewById(R.id.event_list_spinner_discipline);
    // Given the order asserted above, index 1 is Athletics, and only the three titles below
    // remain.
    spinner.setSelection(1);
    app.settle();
    assertEquals(Arrays.asList("Track session", "Team meeting", "Team dinner"), titles(app));
  }

  @Test
  public void aMemberFiltersByTheirOwnAndTheSpecialDisciplines() throws Exception {
    // A member's spinner has no Athletics entry, only Swimming and Team Staff after the "All"
    // entry.
    assertEquals(Arrays.asList("All disciplines", "Swimming", "Team Staff"),
        disciplines("member@example.com", "member123"));
  }

  /** The spinner's entries; the disciplines come with the contacts, so Contacts is visited first. */
  private List<Object> disciplines(String email, String password) throws Exception {
    start(email, password);
    app.click("Contacts");
    // Back to Home and settled, so Schedule can be clicked from there.
    app.activity.onBackPressed();
    app.settle();
    app.click("Schedule");
    Spinner spinner = app.activity.findViewById(R.id.event_list_spinner_discipline);
    List<Object> names = new ArrayList<>();
    // Reads entries from the adapter by position, including the leading "All disciplines" entry.
    for (int i = 0; i < spinner.getCount(); i++) {
      names.add(spinner.getItemAtPosition(i));
    }
    return names;
  }

  @Test
  public void detailInTheEventsZoneAndItsLocation() throws Exception {
    schedule("admin@example.com", "admin123");
    // The device zone is moved far from UTC so the assertion proves the detail uses the event's
    // zone rather than the device's. The finally block restores it because the default zone is
    // JVM-wide and would leak into later tests.
    TimeZone device = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    try {
      open("Morning swim practice");
      // Unlike the schedule rows, the detail puts the date on its own line and writes AM and PM in
      // capitals.
      assertTrue(app.texts().containsAll(Arrays.asList("Bring both caps.", "Swimming",
          today() + "\n9:00 AM - 11:00 AM Coordinated Universal Time")));
    } finally {
      TimeZone.setDefault(device);
    }
    // Tapping the location's name opens that location, whose address then shows.
    app.click("Aquatics Centre");
    assertTrue(app.texts().contains("1 Pool Lane, Harbour City"));
  }

  @Test
  public void locationTappedBeforeTheEventLoads() throws Exception {
    ListView list = schedule("admin@example.com", "admin123");
    // An adapter index; subtracting the first visible position below finds the row's child view.
    int at = titles(app).indexOf("Team meeting");
    list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
    // Runs one main-looper task at a time, at most 20, until the location button exists. The
    // query's answer is a separate later task, so stopping as soon as the button appears leaves
    // the event unloaded when it is tapped.
    for (int i = 0; i < 20 && app.activity.findViewById(R.id.event_detail_btn_location) == null; i++) {
      shadowOf(Looper.getMainLooper()).runOneTask(); // the screen opens, its query not yet back
    }
    app.activity.findViewById(R.id.event_detail_btn_location).performClick();
    app.settle();
    assertTrue(app.texts().containsAll(Arrays.asList("Team meeting", "Team Hotel")));
  }

  @Test
  public void addAnEvent() throws Exception {
    schedule("admin@example.com", "admin123");
    app.click("Add");
    // Only the title is filled in, so the save below succeeds with the form's own date and times.
    assertTrue(app.texts().contains("Add event"));
    ((TextView) app.activity.findViewById(R.id.event_edit_edit_title)).setText("Kit check");
    app.click("Save");
    assertEquals("Event saved.", ShadowToast.getTextOfLatestToast());
    // The store endpoint returns the stored events as text, checked by substring.
    assertTrue(AppDriver.backend("GET", "/admin/store/events").contains("Kit check"));
    assertTrue(titles(app).contains("Kit check"));
  }

  @Test
  public void editAnEventInvalidRefused() throws Exception {
    schedule("admin@example.com", "admin123");
    open("Morning swim practice");
    app.click("Edit");
    TextView title = app.activity.findViewById(R.id.event_edit_edit_title);
    title.setText("");
    assertRefused();
    title.setText("Early swim");
    // Worked case: the event runs 9:00 to 11:00, so moving the end to 8:00 puts it before the
    // start and must be refused. Setting it to 10:00 next gives a valid 9:00 to 10:00.
    pickTime("11:00 AM", 8);
    assertRefused();
    pickTime("8:00 AM", 10);
    app.click("Save");
    assertTrue(AppDriver.backend("GET", "/admin/store/events").contains("Early swim"));
    // After saving, the app is back on the detail with the new title; going back shows the
    // schedule.
    assertTrue(app.texts().contains("Early swim"));
    app.activity.onBackPressed();
    app.settle();
    assertTrue(titles(app).contains("Early swim"));
  }

  /**
   * Taps the view currently showing that time, sets the given hour with minute 0, and confirms
   * with the positive button.
   */
  private void pickTime(String shown, int hour) throws Exception {
    app.click(shown);
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, 0);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  private void assertRefused() throws Exception {
    // The store is read before and after the refused save; equal text proves nothing was written.
    String before = AppDriver.backend("GET", "/admin/store/events");
    app.click("Save");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Please fill in the title, date and times.",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // Dismissed so the form can be edited and saved again.
    dialog.dismiss();
    assertEquals(before, AppDriver.backend("GET", "/admin/store/events"));
  }

  @Test
  public void deleteAnEvent() throws Exception {
    schedule("admin@example.com", "admin123");
    open("Team meeting");
    app.click("Edit");
    app.click("Delete event");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.settle();
    assertEquals("Event deleted.", ShadowToast.getTextOfLatestToast());
    assertFalse(AppDriver.backend("GET", "/admin/store/events").contains("Team meeting"));
    // The event is gone from the schedule as well as the store, and the other titles keep their
    // order.
    assertEquals(Arrays.asList("Track session", "Morning swim practice", "100m freestyle heats", "Team dinner"),
        titles(app));
  }

  /** The titles of the schedule's rows, those scrolled away too. */
  static List<String> titles(AppDriver app) {
    ListView list = app.activity.findViewById(R.id.event_list_list);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      titles.add(((Event) list.getItemAtPosition(i)).title);
    }
    return titles;
  }

  /**
   * Today's heading as the schedule writes it: full weekday, full month name and day number, in
   * UTC with US English names.
   */
  private static String today() {
    SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
    day.setTimeZone(TimeZone.getTimeZone("UTC"));
    return day.format(new Date());
  }

  /**
   * On Android an AsyncQueryHandler answers later, on its looper; Robolectric's own shadow
   * answers inside startQuery, before the screen has set up what the answer fills.
   */
  @Implements(AsyncQueryHandler.class)
  public static class LaterQueryHandler {
    /** How much later; a test that sets it (a slow database) sets it back to 0. */
    static long delayMillis;

    /**
     * The shadowed handler itself; its onQueryComplete receives the cursor.
     */
    @RealObject private AsyncQueryHandler real;

    /**
     * The empty body replaces the real constructor, so the handler's own background machinery is
     * never created; startQuery below does not need it.
     */
    @Implementation
    protected void __constructor__(ContentResolver resolver) {
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
        String[] args, String order) {
      // Posts the work to the main looper after delayMillis. The query then runs directly through
      // the application's ContentResolver, and the cursor is handed to the protected
      // onQueryComplete by reflection. Token and cookie pass through unchanged so the screen can
      // tell its queries apart.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
            .query(uri, projection, selection, args, order);
        ReflectionHelpers.callInstanceMethod(real, "onQueryComplete", ClassParameter.from(int.class, token),
            ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, cursor));
      }, delayMillis);
    }
  }
}
