/*
 * Checks notifications, push messages and analytics as an admin starting from Home. It covers the
 * list and its effect on Home's unread badge, opening a survey from a row, composing to chosen
 * recipients, a push shown by the messaging service and then tapped, device token registration and
 * removal, and page logging. The tall screen qualifier gives more room for views to lay out at
 * once. Results are checked on screen and in the backend store, which is read as JSON text through
 * store. waitFor allows time for background work where settling the looper alone is not enough.
 */
package com.soltevex.teamleader.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.inputmethod.CompletionInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;
import com.soltevex.teamleader.ServiceRunner;
import com.soltevex.teamleader.fcm.GamesFirebaseMessagingService;
import com.soltevex.teamleader.model.NotificationTargets;
import com.hootsuite.nachos.NachoTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: notifications, push and analytics, from Home as a person uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NotificationsJobsTest {

  /**
   * A new logged-in driver for each test.
   */
  private AppDriver app;

  @Before
  public void logIn() throws Exception {
    app = AppDriver.start().login("admin@example.com", "admin123");
  }


  @Test
  public void listShowsNotificationsThenAllAreReadAndHomeCountDrops() throws Exception {
    app.find("1").performClick(); // Home's unread badge; the list shows before the sync ends
    // Waits until a known row has appeared, which only happens once the list's data is in.
    waitFor(() -> app.find("Dana Reyes") != null);
    View row = app.row("Two athletes have not answered the wellness check.");
    // The relative time accepts forms such as "5 minutes ago", "In 1 hour" or "2 hours".
    assertTrue(((TextView) row.findViewById(R.id.item_notification_date)).getText().toString().matches("(In )?\\d+ (minute|hour)s?( ago)?"));
    // The row still has the unread background, taken before the list is marked read.
    assertEquals(app.activity.getColor(R.color.brandLightBlue), ((ColorDrawable) row.getBackground()).getColor());
    app.settle();
    // After settling, notification 4 is stored as read; [^}]* keeps the match within one JSON
    // object.
    assertTrue(store("notifications").matches("(?s).*\"notificationId\":4,[^}]*\"status\":\"read\".*"));
    app.activity.onBackPressed();
    app.settle();
    // Back on Home, the badge text "1" is gone.
    assertFalse(app.texts().contains("1"));
  }

  @Test
  public void surveyNotificationOpensSurveys() throws Exception {
    app.click("1");
    app.clickRow("Two athletes have not answered the wellness check.");
    assertTrue(app.texts().containsAll(List.of("Surveys", "Daily wellness check")));
  }

  @Test
  public void composeChoosesRecipientsAndSends() throws Exception {
    app.click("1");
    menu().performIdentifierAction(R.id.action_compose_notification, 0);
    app.settle();
    NachoTextView to = app.activity.findViewById(R.id.send_notification_target_input);
    to.requestFocus();
    to.getText().append("REY"); // capitals; the names are matched whatever the case
    waitFor(() -> to.getAdapter().getCount() == 1); // the filter runs on its own thread
    // The suggestion's value is written with the family name first.
    assertEquals("Reyes, Dana", ((NotificationTargets.Entry) to.getAdapter().getItem(0)).value);
    to.showDropDown(); // under Robolectric the window reports GONE, so the list doesn't open by itself
    // Committing completion 0 turns the first suggestion into a chip.
    to.onCommitCompletion(new CompletionInfo(0, 0, null));
    app.click("Add recipients");
    TabLayout tabs = ShadowDialog.getLatestDialog().findViewById(R.id.notification_target_picker_tabs);
    // The picker's third tab is "All".
    assertEquals("All", tabs.getTabAt(2).getText()); // admins may notify everyone
    pick(ShadowDialog.getLatestDialog().findViewById(R.id.notification_target_picker_pager), "Athletics");
    app.settle();
    // One chip for the typed name and one for the picked group.
    assertEquals(2, to.getAllChips().size());
    // Send stays disabled until the message has text.
    assertFalse(menu().findItem(R.id.action_send).isEnabled());
    ((EditText) app.activity.findViewById(R.id.send_notification_edit_message)).setText("Pool closes at six.");
    assertTrue(menu().findItem(R.id.action_send).isEnabled());
    menu().performIdentifierAction(R.id.action_send, 0);
    app.settle();
    assertEquals("Notification sent.", ShadowToast.getTextOfLatestToast());
    for (String user : List.of("103", "104")) { // Dana Reyes, and Sam Okafor of Athletics
      // Each recipient gets its own stored notification carrying the message, matched within one
      // JSON object.
      assertTrue(store("notifications").matches("(?s).*\"toAppUserId\":" + user + ",[^}]*\"message\":\"Pool closes at six.\".*"));
    }
  }

  @Test
  public void pushShowsNotificationAndTapOpensTheList() throws Exception {
    // The intent carries the messaging-event action, with the body and the nid as extras.
    app.activity.startService(new Intent(app.activity, GamesFirebaseMessagingService.class)
        .setAction("com.google.firebase.MESSAGING_EVENT")
        .putExtra("gcm.notification.body", "Bus leaves at eight.").putExtra("nid", "7"));
    ServiceRunner.runAll();
    NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Bus leaves at eight.", shadowOf(shown).getContentText());
    // A new MainActivity built from the notification's saved intent must open on Notifications and
    // clear the notification it came from.
    MainActivity opened = Robolectric.buildActivity(MainActivity.class,
        shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
    app.settle();
    assertEquals("Notifications", ((TextView) opened.findViewById(R.id.toolbar_title)).getText().toString());
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }

  @Test
  public void newPushTokenRegistersTheDeviceAndLogoutUnregistersIt() throws Exception {
    // A new-token intent with the token as extra; the store keeps it under registration_token
    // until logout removes it.
    app.activity.startService(new Intent(app.activity, GamesFirebaseMessagingService.class)
        .setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
    app.settle();
    assertTrue(store("devices").contains("\"registration_token\":\"token-2\""));
    new LogoutController(app.activity.getAppFacade()).logout();
    app.settle();
    assertFalse(store("devices").contains("token-2"));
  }

  @Test
  public void appOpenAndEachPageAreLogged() throws Exception {
    app.click("1");
    app.clickRow("Two athletes have not answered the wellness check.");
    // app_open, plus one page_ event for each screen visited.
    assertTrue(FirebaseAnalytics.getInstance(app.activity).getLoggedEvents()
        .containsAll(List.of("app_open", "page_Home", "page_Notifications", "page_Surveys")));
  }

  private Menu menu() {
    return ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu();
  }

  /**
   * Up to 200 rounds of a 10 ms sleep followed by idling the main looper, about two seconds in
   * all. It gives up without failing, so the assertion that follows reports the failure.
   */
  private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  /** Taps the entry showing this text on the picker's pages. */
  private static void pick(ViewPager pager, String text) {
    // Walks the pages the pager has laid out and clicks the first entry whose value matches. It
    // throws if no page has one.
    for (int p = 0; p < pager.getChildCount(); p++) {
      ListView list = (ListView) pager.getChildAt(p);
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        if (text.equals(((NotificationTargets.Entry) list.getAdapter().getItem(i)).value)) {
          list.performItemClick(null, i, i);
          return;
        }
      }
    }
    throw new AssertionError("no entry " + text);
  }

  /**
   * Reads one collection of the backend store as text.
   */
  private static String store(String name) throws Exception {
    return AppDriver.backend("GET", "/admin/store/" + name);
  }
}
