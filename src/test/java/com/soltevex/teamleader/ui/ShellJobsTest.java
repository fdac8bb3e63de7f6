/*
 * Covers the app shell end to end: login, the stored login on restart, the update offer, password
 * reset, logout, push-token registration, the navigation drawer and Home. Each test starts a fresh
 * AppDriver against the backend replacement and asserts on shown texts, dialogs, started intents
 * and backend stores. The helpers dialog, press, tapItem, find and openDrawer are static and
 * package-visible. find walks the visible view tree depth first, and dialog, tapItem and pageUrl
 * are built on it.
 */
package com.soltevex.teamleader.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;
import com.soltevex.teamleader.fcm.GamesFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shell, drawer and Home jobs, driven through MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ShellJobsTest {

  @Test
  public void startShowsLoginThenTheStoredLoginLeadsHomeAndSyncs() throws Exception {
    AppDriver app = AppDriver.start();
    assertTrue(app.texts().contains("Forgot password?"));
    app.login("member@example.com", "member123");
    // Ending the first activity's lifecycle stands for leaving the app; the login stays stored.
    app.controller.pause().stop().destroy();
    // A second MainActivity, given no credentials, must skip the login screen and start the games
    // sync service.
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
    assertTrue(started.stream().anyMatch(i -> i.getAction().endsWith("ACTION_SYNC_GAMES")));
    // Settling lets the backend replies for Home arrive before the title is read.
    app.settle();
    assertEquals("Harbour City Swim & Track Team", title(again));
    // With the backend's default config no update dialog appears, so the offer depends on the
    // configured version alone.
    assertNull(dialog("Update available"));
  }

  @Test
  public void anUpdateAboveVersion54IsOffered() throws Exception {
    AppDriver app = AppDriver.start();
    // No login happens here, so the update check runs for a user who is not signed in.
    app.controller.pause().stop().destroy();
    Robolectric.buildActivity(MainActivity.class).setup();
    // The version is raised only after the new activity starts; the check answered during settle
    // then sees 55.
    AppDriver.backend("POST", "/admin/appConfig?key=update.android.version&value=55");
    app.settle();
    // Accepting the offer opens the update page as a view intent.
    press(dialog("Update available"), DialogInterface.BUTTON_POSITIVE);
    assertEquals("https://server.example/web/update.html",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
  }

  @Test
  public void logInSendsNothingOnAnEmptyFieldShowsTheServersMessageThenHome() throws Exception {
    AppDriver app = AppDriver.start();
    ((TextView) app.activity.findViewById(R.id.login_edit_email)).setText("member@example.com");
    // With the password empty, the login button sends nothing, so no service is started.
    app.activity.findViewById(R.id.login_btn_login).performClick();
    assertNull(shadowOf(app.activity).peekNextStartedService());
    app.login("member@example.com", "wrong");
    // The server's rejection text is shown in a dialog, and the login screen stays up.
    assertNotNull(dialog("Invalid email or password."));
    assertTrue(app.texts().contains("Forgot password?"));
    TextView password = app.activity.findViewById(R.id.login_edit_password);
    password.setText("member123");
    // The keyboard's done action on the password field submits just like the button.
    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
    app.settle();
    assertTrue(app.texts().containsAll(List.of("Harbour City Swim & Track Team", "Contacts")));
  }

  @Test
  public void passwordResetOpensAPageTheBackendServes() throws Exception {
    AppDriver app = AppDriver.start();
    app.click("Forgot password?");
    assertEquals("https://server.example/web/password-reset.html", pageUrl(app));
  }

  @Test
  public void logOutFromAScreenBelowHomeShowsLoginAndRemovesTheSyncAccount() throws Exception {
    AppDriver app = AppDriver.start().login("admin@example.com", "admin123");
    AccountManager accounts = AccountManager.get(app.activity);
    String type = app.activity.getString(R.string.sync_account_type);
    // The sync account is added by hand so the test can check that logout removes it.
    accounts.addAccountExplicitly(new Account("admin@example.com", type), null, null);
    app.click("1"); // Home's unread badge opens Notifications, above Home with admin mode on
    openDrawer(app);
    app.click("Log out");
    // Logout happens only after the confirmation dialog's positive button.
    press(dialog("Do you want to log out?"), DialogInterface.BUTTON_POSITIVE);
    app.settle();
    assertTrue(app.texts().contains("Forgot password?"));
    // No account of the app's sync type remains after logout.
    assertEquals(0, accounts.getAccountsByType(type).length);
  }

  @Test
  public void aPushTokenStoredBeforeSignInIsRegisteredAtSignIn() throws Exception {
    AppDriver app = AppDriver.start();
    // Delivers a new-token intent to the messaging service, as Firebase would, before anyone has
    // signed in.
    app.activity.startService(new Intent(app.activity, GamesFirebaseMessagingService.class)
        .setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-early"));
    app.settle();
    // With no signed-in user the token is held back from the backend.
    assertFalse(AppDriver.backend("GET", "/admin/store/devices").contains("token-early"));
    app.login("member@example.com", "member123");
    String devices = AppDriver.backend("GET", "/admin/store/devices");
    // At sign-in the earlier token is registered against user 102.
    assertTrue(devices, devices.contains("\"registration_token\":\"token-early\"") && devices.contains("\"appUserId\":102"));
  }

  @Test
  public void theDrawerListsCurrentTeamsAndSwitchesTeam() throws Exception {
    AppDriver app = AppDriver.start().login("admin@example.com", "admin123");
    openDrawer(app);
    // Past teams are left out of the drawer, while the app version line shows.
    assertFalse(app.texts().contains("Last Season's Team"));
    assertTrue(app.texts().contains("v2.0.4"));
    tapItem(app, "Lakeside Cycling & Rowing Team");
    assertEquals("Lakeside Cycling & Rowing Team", title(app.activity));
    // Switching team changes the title and Home's modules; the other team has no Dispatch module.
    assertFalse(app.texts().contains("Dispatch"));
  }

  @Test
  public void theDrawerSendsFeedbackAndOpensTermsAndPrivacy() throws Exception {
    AppDriver app = AppDriver.start().login("member@example.com", "member123");
    openDrawer(app);
    app.click("Send feedback");
    Intent email = shadowOf(app.activity).getNextStartedActivity();
    // The feedback intent's mailto data carries the address as its scheme-specific part.
    assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
    app.click("Terms of use");
    assertEquals("https://server.example/web/terms.html", pageUrl(app));
    // Back closes the terms page and the drawer with it, so the drawer is opened again.
    app.activity.onBackPressed();
    openDrawer(app);
    app.click("Privacy policy");
    assertEquals("https://server.example/web/privacy.html", pageUrl(app));
  }

  @Test
  public void homeShowsTheConfiguredModulesTheUnreadCountAndTheAdminSwitch() throws Exception {
    AppDriver app = AppDriver.start().login("member@example.com", "member123");
    List<String> texts = app.texts();
    // "2" is the member's unread badge count.
    assertTrue(texts.containsAll(List.of("2", "Contacts", "Locations", "Schedule", "Transportation",
        "Resources", "Surveys", "Dispatch")));
    // The member sees neither the admin-only module nor the admin switch.
    assertFalse(texts.contains("Team movements") || texts.toString().contains("Admin mode"));
    app.click("2");
    assertEquals("Notifications", title(app.activity));
  }

  @Test
  public void theAdminModeSwitchTurnsAdminModeOff() throws Exception {
    AppDriver app = AppDriver.start().login("admin@example.com", "admin123");
    assertTrue(app.texts().containsAll(List.of("Team movements", "Admin mode is on")));
    app.activity.findViewById(R.id.home_admin_mode_switch).performClick();
    app.settle();
    assertTrue(app.texts().contains("Admin mode is off"));
  }

  private static String title(MainActivity activity) {
    return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
  }

  static void openDrawer(AppDriver app) throws Exception {
    ((DrawerLayout) app.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    app.settle();
  }

  /** The URL the shown web page loaded, after checking that the backend serves it. */
  private static String pageUrl(AppDriver app) throws Exception {
    WebView web = find(app.root(), WebView.class);
    String url = shadowOf(web).getLastLoadedUrl();
    // Fetching the URL proves the backend serves a page with at least one byte, not just that the
    // app built the address.
    try (InputStream page = new URL(url).openStream()) {
      assertTrue(page.read() >= 0);
    }
    return url;
  }

  /**
   * The latest showing dialog that shows this text, or null. (Earlier tests' receivers stay on the
   * process-wide LocalBroadcastManager and may show dialogs for their own, dead activities.)
   */
  static Dialog dialog(String text) {
    Dialog found = null;
    // Every shown dialog is checked and the last match kept, so the latest one wins; dismissed
    // dialogs are skipped through isShowing.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
        found = dialog;
      }
    }
    return found;
  }

  /** Presses a dialog's button (e.g. DialogInterface.BUTTON_POSITIVE); its listener runs posted. */
  static void press(Dialog dialog, int which) {
    ((AlertDialog) dialog).getButton(which).performClick();
    // The button's listener is posted, so the main looper is idled for it to run.
    ShadowLooper.idleMainLooper();
  }

  /** Taps the list row showing this text. */
  static void tapItem(AppDriver app, String text) throws Exception {
    View view = find(app.root(), text);
    // Climbs from the matched text view to the child of the nearest AdapterView, which is the row;
    // the climb has no other stop.
    while (!(view.getParent() instanceof AdapterView)) {
      view = (View) view.getParent();
    }
    AdapterView<?> list = (AdapterView<?>) view.getParent();
    int position = list.getPositionForView(view);
    // The adapter's own item id is passed, so listeners that use the id get the real one.
    list.performItemClick(view, position, list.getItemIdAtPosition(position));
    app.settle();
  }

  /** The first visible view showing this text, or (for a class) of this class. */
  @SuppressWarnings("unchecked")
  static <T extends View> T find(View view, Object what) {
    // An invisible or gone view ends the search for its whole subtree, so hidden views never
    // match.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // The search target is either a Class, matched by instance, or a value compared with a
    // TextView's text for exact equality.
    if (what instanceof Class ? ((Class<?>) what).isInstance(view)
        : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
      return (T) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // Children are searched in order, depth first, and the first match returns at once.
        T found = find(((ViewGroup) view).getChildAt(i), what);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
