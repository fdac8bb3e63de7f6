/*
 * Drives the Resources and Transportation screens end to end under Robolectric. Each test logs in
 * through AppDriver and opens a Home button, then taps list rows by their titles. It checks the
 * texts shown, the intents started and the records the backend stores. The helpers tapRow, back
 * and row hold the waiting the screens need: a settle after each action, plus a second of
 * main-looper time so a screen change or relayout has finished before views are read. The only
 * state shared between tests is the static LaterQueryHandler delay, which leaveBeforeTheListLoads
 * resets in a finally block.
 */
package com.soltevex.teamleader.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Resources jobs, through the screens as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ResourcesJobsTest {

  /**
   * Every test that uses this starts on the first screen of the named module, logged in as the
   * admin.
   */
  private static AppDriver open(String button) throws Exception {
    AppDriver app = AppDriver.start().login("admin@example.com", "admin123");
    app.click(button);
    return app;
  }

  /** Taps the list row titled text; returns the activity it started, if any. */
  private static Intent tapRow(AppDriver app, String text) throws Exception {
    AdapterView<?> list = app.activity.findViewById(R.id.resource_list_list);
    // Only laid-out children are searched, so the row must be on screen; the tall screen set by
    // the class qualifiers keeps the rows laid out.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (text.contentEquals(((TextView) row.findViewById(R.id.item_resource_title)).getText())) {
        // Child index i counts from the first visible row, so getFirstVisiblePosition is added to
        // get the adapter position; for example, first visible 3 and child 2 give position 5.
        list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
        app.settle();
        // Null when the tap changed the screen in place (a folder, a dialog) instead of starting
        // an activity; callers that ignore the result rely on that.
        return shadowOf(app.activity).getNextStartedActivity();
      }
    }
    // The shown texts go into the failure message so a missing row can be traced.
    throw new AssertionError("no row shows " + text + " in " + app.texts());
  }

  /** Back, then the time the screen change takes. */
  private static void back(AppDriver app) throws Exception {
    app.activity.onBackPressed();
    app.settle();
    // Settling alone does not run the delayed work of the screen change; the extra second lets it
    // finish before the next step reads views.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  /** The list row at index, once the list has been laid out again. */
  private static View row(AppDriver app, int index) {
    // Idling first lets the list rebind to new data, so the row reflects the latest state and not
    // the pre-navigation one.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    return ((AdapterView<?>) app.activity.findViewById(R.id.resource_list_list)).getChildAt(index);
  }

  @Test
  public void browseAndFilterByDiscipline() throws Exception {
    AppDriver app = open("Contacts"); // the disciplines come with the contacts
    // Going back to Home lets Resources open with the disciplines already loaded.
    back(app);
    app.click("Resources");
    assertTrue(app.texts().containsAll(Arrays.asList("Welcome to the team", "Read this first.", "Guides")));
    assertFalse(app.texts().contains("Shuttle timetable"));
    // In a fresh backend the first row has never been accessed, so its unread marker shows.
    assertEquals(View.VISIBLE, row(app, 0).findViewById(R.id.item_resource_unread).getVisibility());
    Spinner spinner = app.activity.findViewById(R.id.resource_list_spinner_discipline);
    // Position 1 is the first discipline; selecting it filters the list, dropping a video that the
    // unfiltered list shows.
    assertEquals("Athletics", spinner.getItemAtPosition(1));
    spinner.setSelection(1);
    app.settle();
    assertTrue(app.texts().contains("Warm-up routine"));
    assertFalse(app.texts().contains("Start technique (YouTube)"));
  }

  @Test
  @Config(shadows = EventsJobsTest.LaterQueryHandler.class)
  public void leaveBeforeTheListLoads() throws Exception {
    AppDriver app = open("Contacts"); // the disciplines come with the contacts
    back(app);
    app.click("Resources");
    // Set only after Resources has opened, so the first list loads at once and only the query
    // triggered by the spinner waits.
    EventsJobsTest.LaterQueryHandler.delayMillis = 2000; // a slow database
    try {
      ((Spinner) app.activity.findViewById(R.id.resource_list_spinner_discipline)).setSelection(1);
      // Runs the selection callback so the filtered query is posted; the back press then leaves
      // before that query answers.
      ShadowLooper.idleMainLooper();
      back(app); // before the filtered list comes back
      // Two seconds of main-looper time let the delayed result arrive after the screen is gone;
      // the test checks that this late result changes nothing.
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    } finally {
      // The delay is static and lives for the whole process, so it is cleared even when an
      // assertion fails.
      EventsJobsTest.LaterQueryHandler.delayMillis = 0;
    }
    // Both Home buttons still showing proves the late list did not take over the screen.
    assertTrue(app.texts().containsAll(Arrays.asList("Resources", "Transportation")));
  }

  @Test
  public void transportationInfo() throws Exception {
    AppDriver app = open("Transportation");
    assertTrue(app.texts().containsAll(Arrays.asList("Transportation", "Shuttle timetable", "Transport map")));
    // The Transportation button opens the same list, narrowed to transport resources.
    assertFalse(app.texts().contains("Welcome to the team"));
  }

  @Test
  public void openFolder() throws Exception {
    AppDriver app = open("Resources");
    tapRow(app, "Guides");
    assertTrue(app.texts().containsAll(Arrays.asList("Guides", "Team handbook", "Venue guide")));
    assertFalse(app.texts().contains("Welcome to the team"));
  }

  @Test
  public void readArticle() throws Exception {
    AppDriver app = open("Resources");
    Intent intent = tapRow(app, "Welcome to the team");
    // Robolectric only records the started intent, so the test builds the page activity from it.
    Activity page = Robolectric.buildActivity(PagingWebContentActivity.class, intent).setup().get();
    assertEquals("Welcome to the team", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    // The article is loaded as HTML data with a base URL, so its body is read from that call and
    // not from a loaded URL.
    String html = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("Welcome to the team") && html.contains("room 101"));
  }

  @Test
  public void openExternalLinkAndReportAccess() throws Exception {
    AppDriver app = open("Resources");
    Intent intent = tapRow(app, "Event website");
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://server.example/web/external.html", intent.getDataString());
    // Opening the link records an access for resource 2; the admin store endpoint shows what the
    // app sent.
    assertTrue(AppDriver.backend("GET", "/admin/store/resourceAccess").contains("\"resourceId\":2"));
    back(app);
    app.click("Resources");
    // After Resources is reopened, the accessed link row at index 1 no longer shows the unread
    // marker.
    assertEquals(View.GONE, row(app, 1).findViewById(R.id.item_resource_unread).getVisibility());
  }

  @Test
  public void playVideo() throws Exception {
    AppDriver app = open("Resources");
    // Each video host takes its own path: one targets that host's app package, one shows a dialog,
    // and a plain file URL goes to ExoVideoPlayerActivity.
    assertEquals("com.google.android.youtube", tapRow(app, "Start technique (YouTube)").getPackage());
    tapRow(app, "Venue tour (Vimeo)");
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Vimeo"));
    Intent player = tapRow(app, "Warm-up routine");
    assertEquals(ExoVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    assertEquals("https://server.example/files/clip.mp4", player.getDataString());
    // Destroying right after setup checks that the player releases without error.
    Robolectric.buildActivity(ExoVideoPlayerActivity.class, player).setup().destroy(); // plays, then lets go
  }

  @Test
  public void openFileAndPagedPdf() throws Exception {
    AppDriver app = open("Resources");
    tapRow(app, "Guides");
    Intent file = tapRow(app, "Team handbook");
    assertEquals("application/pdf", file.getType());
    // The downloaded file is handed out as a content URI through the app's FileProvider so the
    // viewing app can read it.
    assertTrue(file.getDataString(), file.getDataString().startsWith("content://com.soltevex.pocketteam.provider.FileProvider/"));
    tapRow(app, "Venue guide"); // read online while LongRunningService caches the pages
    back(app);
    tapRow(app, "Guides");
    // Once the pages are cached, the cached icon shows on the reopened folder's second row.
    assertEquals(View.VISIBLE, row(app, 1).findViewById(R.id.item_resource_icon_cached).getVisibility());
    ImageView icon = row(app, 0).findViewById(R.id.item_resource_image); // by the file's extension
    assertEquals(R.drawable.ic_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
    Intent pdf = tapRow(app, "Venue guide");
    // The urls extra holds one entry per page; entry 1 is the second page and now points at the
    // locally cached file.
    assertTrue(pdf.getStringArrayExtra("urls")[1], pdf.getStringArrayExtra("urls")[1].matches("file://.*/pg00002.html"));
    Activity pages = Robolectric.buildActivity(PagingWebContentActivity.class, pdf).setup().get();
    assertEquals(View.VISIBLE, pages.findViewById(R.id.page_control).getVisibility());
    // The next-page button moves the pager from item 0 to item 1.
    pages.findViewById(R.id.btn_next_page).performClick();
    assertEquals(1, ((ViewPager) pages.findViewById(R.id.webview_pager)).getCurrentItem());
  }

  @Test
  public void fileNoAppOpensInTheWebViewer() throws Exception {
    AppDriver app = open("Resources");
    // With activity checking on, starting an intent that no activity resolves fails, which makes
    // the app fall back.
    shadowOf(app.activity.getApplication()).checkActivities(true); // no app here views a PDF
    tapRow(app, "Guides");
    Intent viewer = tapRow(app, "Team handbook");
    // The fallback wraps the file's server URL in an online document viewer URL and opens that in
    // the paging web view.
    assertEquals("https://docs.google.com/viewer?embedded=true&url=https://server.example/files/handbook.pdf",
        viewer.getStringArrayExtra("urls")[0]);
  }
}
