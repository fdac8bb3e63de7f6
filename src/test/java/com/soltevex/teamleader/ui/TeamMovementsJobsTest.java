/*
 * Drives Team movements as the admin. The module is a pager of days; each page lists the
 * disciplines with their status for that day, opens a discipline's movements, and leads to an
 * editor whose send action depends on the form. The helpers read only the page in view: page picks
 * the child scrolled into view, walk collects its visible texts and finds a view by text, and tap
 * climbs from that view to something clickable or to its list row. Results are checked against
 * page texts, toasts and the backend's teamMovements store.
 */
package com.soltevex.teamleader.ui;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Team movements jobs, through the screens as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TeamMovementsJobsTest {

  /** Home → Team movements as the admin (a team manager); with a discipline, taps its row. */
  private static AppDriver open(String discipline) throws Exception {
    AppDriver app = AppDriver.start().login("admin@example.com", "admin123");
    app.click("Team movements");
    // Without a discipline the test stays on the day's discipline list.
    if (discipline != null) {
      tap(app, discipline);
    }
    return app;
  }

  /** The page the pager shows. */
  private static View page(AppDriver app) {
    // Idling lets the pager finish scrolling and rebinding before its children are inspected.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    ViewPager pager = app.activity.findViewById(R.id.team_movements_pager);
    for (int i = 0; i < pager.getChildCount(); i++) {
      // The tab strip is also a pager child, so it is excluded; of the pages laid side by side,
      // the current one starts at the pager's scroll position.
      if (!(pager.getChildAt(i) instanceof PagerTabStrip) && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
        return pager.getChildAt(i);
      }
    }
    throw new AssertionError("no page");
  }

  /** Adds the visible texts under view to out; returns the view showing text, if any. */
  private static View walk(View view, String text, List<String> out) {
    View found = null;
    // Only visible, non-empty TextViews are recorded; buttons are TextViews, so their labels count
    // too.
    if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
      out.add(((TextView) view).getText().toString());
      // The match uses exact text equality, so partial texts never match.
      found = text != null && text.contentEquals(((TextView) view).getText()) ? view : null;
    }
    // Children are walked only under a visible view, so a hidden subtree adds no texts.
    for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View below = walk(((ViewGroup) view).getChildAt(i), text, out);
      // Every text is still collected, but the first match in walk order is kept.
      found = found != null ? found : below;
    }
    return found;
  }

  private static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    walk(view, null, out);
    return out;
  }

  /** Taps the view showing text on the current page: a button, or else its list row. */
  private static void tap(AppDriver app, String text) throws Exception {
    List<String> seen = new ArrayList<>();
    View view = walk(page(app), text, seen);
    if (view == null) {
      throw new AssertionError("no view shows " + text + " in " + seen);
    }
    // Climbs until a view is clickable or is a direct child of an AdapterView, which is a list
    // row.
    while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
      view = (View) view.getParent();
    }
    if (view.isClickable()) {
      view.performClick();
    } else {
      AdapterView<?> list = (AdapterView<?>) view.getParent();
      // A row is tapped through its list at its adapter position.
      list.performItemClick(view, list.getPositionForView(view), 0);
    }
    app.settle();
  }

  /** Picks the entry showing text in the editor's spinner. */
  @SuppressWarnings("unchecked")
  private static void pick(AppDriver app, int spinnerId, String text) throws Exception {
    Spinner spinner = app.activity.findViewById(spinnerId);
    // The entry is found by string equality in the spinner's adapter.
    spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(text));
    app.settle();
  }

  private static void choose(AppDriver app, int option) throws Exception {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, 0);
    app.settle();
  }

  /** The editor's send action, once the menu is up to date. */
  private static MenuItem send(AppDriver app) {
    // Idling lets the invalidated options menu rebuild, so the enabled state read afterwards is
    // current.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    return ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send);
  }

  private static void pressSend(AppDriver app) throws Exception {
    ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(send(app).getItemId(), 0);
    app.settle();
  }

  private static String store() throws Exception {
    return AppDriver.backend("GET", "/admin/store/teamMovements");
  }

  @Test
  public void daysPager() throws Exception {
    AppDriver app = open(null);
    ViewPager pager = app.activity.findViewById(R.id.team_movements_pager);
    assertEquals(31, pager.getAdapter().getCount()); // 10 days before today to 20 after
    // The pager opens on today's page, whose title is today's date in the same format.
    assertEquals(new SimpleDateFormat("EEE, M/d").format(new Date()), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    assertTrue(app.texts().contains("Team movements"));
  }

  @Test
  public void disciplineStatusForTheDay() throws Exception {
    AppDriver app = open(null);
    // The texts from index 1 on read status then discipline per row: Swimming updated, Athletics
    // with no response.
    assertEquals(Arrays.asList("Updated", "Swimming", "No response", "Athletics"), texts(page(app)).subList(1, 5));
    tap(app, "Athletics");
    assertTrue(app.texts().contains("Athletics"));
    assertTrue(texts(page(app)).contains("No movement today"));
  }

  @Test
  public void emailDailyReport() throws Exception {
    AppDriver app = open(null);
    // The report button's label carries today's full weekday name.
    tap(app, "Email the report for " + new SimpleDateFormat("EEEE").format(new Date()));
    assertEquals("Report sent.", ShadowToast.getTextOfLatestToast());
    // The stored movement shows a timeExported entry right after timeModified; (?s) lets .* span
    // line breaks in the stored JSON.
    assertTrue(store(), store().matches("(?s).*\"Gate B\",\"timeModified\":\"[^\"]*\",\"timeExported\".*"));
  }

  @Test
  public void dayMovementsOfADiscipline() throws Exception {
    AppDriver app = open("Swimming");
    assertEquals(Arrays.asList("Updated", "Swimming", "7:30 AM", "From", "Athletes' Village", "To", "Aquatics Centre",
        "12 people by Bus", "Gate B"), texts(page(app)).subList(1, 10));
  }

  @Test
  public void reportNoMovement() throws Exception {
    AppDriver app = open("Athletics");
    tap(app, "No movement today");
    // The no-movement report is stored for discipline 2 with today's date as MM/dd/yyyy.
    assertTrue(store(), store().contains("\"disciplineId\":2,\"movementDate\":\"" + new SimpleDateFormat("MM/dd/yyyy").format(new Date())));
    assertEquals(Arrays.asList("No movement", "Athletics", "No movement"), texts(page(app)).subList(1, 4));
  }

  @Test
  public void addMovement() throws Exception {
    AppDriver app = open("Athletics");
    tap(app, "Add a movement");
    // A new movement cannot be sent while the form is empty.
    assertFalse(send(app).isEnabled());
    CheckBox none = app.activity.findViewById(R.id.team_movement_edit_no_movement);
    none.setChecked(true); // hides the form; a report of no movement may go
    assertTrue(send(app).isEnabled() && app.activity.findViewById(R.id.team_movement_form).getVisibility() == View.GONE);
    none.setChecked(false);
    assertFalse(send(app).isEnabled());
    pick(app, R.id.team_movement_edit_spinner_origin, "Team Hotel");
    pick(app, R.id.team_movement_edit_spinner_destination, "City Stadium");
    pick(app, R.id.team_movement_edit_spinner_transportation_mode, "Van");
    ((EditText) app.activity.findViewById(R.id.team_movement_edit_edit_total_number_people)).setText("4");
    // Origin, destination, transport mode and a head count together enable sending.
    assertTrue(send(app).isEnabled());
    pressSend(app);
    assertEquals("Movement sent.", ShadowToast.getTextOfLatestToast());
    // The store is added to the failure message to show what the backend received.
    assertTrue(texts(page(app)) + store(), texts(page(app)).containsAll(Arrays.asList("Team Hotel", "City Stadium", "4 people by Van")));
  }

  @Test
  public void editMovement() throws Exception {
    AppDriver app = open("Swimming");
    tap(app, "Edit");
    assertTrue(app.texts().contains("Edit movement"));
    ((EditText) app.activity.findViewById(R.id.team_movement_edit_edit_total_number_people)).setText("10");
    pressSend(app);
    // Only the head count changed; the transport mode stays Bus.
    assertTrue(texts(page(app)).contains("10 people by Bus"));
  }

  @Test
  public void continueAndReturnMovement() throws Exception {
    AppDriver app = open("Swimming");
    tap(app, "Next movement");
    choose(app, 0); // Return to Athletes' Village
    pressSend(app);
    // The return leg is stored from Aquatics Centre back to Athletes' Village.
    assertTrue(store(), store().contains("\"village\":\"Aquatics Centre\",\"destination\":\"Athletes' Village\""));
    tap(app, "Next movement");
    choose(app, 1); // Continue from Aquatics Centre
    assertFalse(send(app).isEnabled()); // a new leg from Aquatics Centre, to be chosen
    pick(app, R.id.team_movement_edit_spinner_destination, "City Stadium");
    pressSend(app);
    // The continued leg starts at Aquatics Centre and goes to the destination picked in the
    // editor.
    assertTrue(store(), store().contains("\"village\":\"Aquatics Centre\",\"destination\":\"City Stadium\""));
  }
}
