/*
 * Drives the Contacts screen through AppDriver: each test logs in, opens Contacts from Home, and
 * then acts on the real views, menus and dialogs while the test backend serves the data.
 * Assertions read what the screen shows, the intents the activity hands to other apps and its
 * toasts. Two tests also check the backend's store or the operations recorded by the content
 * resolver. Helpers at the end turn views and intents into plain strings and booleans for those
 * checks.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;
import com.soltevex.teamleader.content.TeamLeaderContactSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.soltevex.teamleader.ui.ShellJobsTest.dialog;
import static com.soltevex.teamleader.ui.ShellJobsTest.find;
import static com.soltevex.teamleader.ui.ShellJobsTest.openDrawer;
import static com.soltevex.teamleader.ui.ShellJobsTest.press;
import static com.soltevex.teamleader.ui.ShellJobsTest.tapItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts jobs, from Home → Contacts, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ContactsJobsTest {

  @Test
  public void listShowsTeamContactsFirstThenMembers() throws Exception {
    AppDriver app = contacts("member@example.com", "member123");
    List<String> texts = app.texts();
    // The slice starts at the first team line, so any text above the list is ignored: three team
    // contacts, then four members as name and title pairs, 3 + 4 × 2 = 11 texts.
    int first = texts.indexOf("Team Emergency Line");
    assertEquals(List.of("Team Emergency Line", "Team Doctor", "Transport Desk", "Chen, Jamie", "Swimmer",
        "Morgan, Alex", "Head of Delegation", "Okafor, Sam", "Sprinter", "Reyes, Dana", "Swim Coach"),
        texts.subList(first, first + 11));
    // Index 0 of getCompoundDrawables is the left drawable; only the first team line is expected
    // to have one.
    assertNotNull(((TextView) find(app.root(), "Team Emergency Line")).getCompoundDrawables()[0]);
    assertNull(((TextView) find(app.root(), "Team Doctor")).getCompoundDrawables()[0]);
  }

  @Test
  public void filterByDiscipline() throws Exception {
    AppDriver app = contacts("member@example.com", "member123");
    Spinner spinner = app.activity.findViewById(R.id.contact_list_spinner_discipline);
    // The adapter's position of the discipline label selects it; the cast of the adapter is
    // unchecked.
    spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Athletics"));
    app.settle();
    List<String> texts = app.texts();
    assertTrue(texts.containsAll(List.of("Morgan, Alex", "Okafor, Sam")));
    // Members outside the discipline and the team contacts both drop out of the list.
    assertFalse(texts.contains("Chen, Jamie") || texts.contains("Team Emergency Line"));
  }

  @Test
  public void searchByNamePhoneOrTitle() throws Exception {
    AppDriver app = contacts("member@example.com", "member123");
    // The search item is expanded before its SearchView is used.
    menu(app).findItem(R.id.action_search).expandActionView();
    SearchView search = (SearchView) menu(app).findItem(R.id.action_search).getActionView();
    // Each pair is a query and the only member row it should leave: part of a surname, digits of a
    // phone number, a word of a title.
    for (String[] query : new String[][] {{"Rey", "Reyes, Dana"}, {"0104", "Okafor, Sam"}, {"Coach", "Reyes, Dana"}}) {
      // false means the query is not submitted; the list is expected to filter from the typed text
      // alone.
      search.setQuery(query[0], false);
      app.settle();
      // The query is the assertion message, so a failure names the search that broke.
      assertEquals(query[0], List.of(query[1]), rows(app));
    }
  }

  @Test
  public void callATeamContact() throws Exception {
    AppDriver app = contacts("member@example.com", "member123");
    tapItem(app, "Team Emergency Line");
    AlertDialog dialog = (AlertDialog) dialog("Call +12025550199");
    // Item 0 of the dialog's list is the call action.
    dialog.getListView().performItemClick(null, 0, 0);
    // DIAL rather than CALL: the number is handed to the dialer.
    assertEquals("android.intent.action.DIAL tel:+12025550199", started(app));
  }

  @Test
  public void copyContactsIntoThePhonesAddressBookOnAndOff() throws Exception {
    Application context = RuntimeEnvironment.getApplication();
    // The copy writes to the phone's contacts, so WRITE_CONTACTS is granted before the menu
    // action.
    shadowOf(context).grantPermissions(Manifest.permission.WRITE_CONTACTS);
    AppDriver app = contacts("admin@example.com", "admin123");
    menu(app).performIdentifierAction(R.id.action_sync_contacts_enable, 0);
    press(dialog("Copy contacts"), DialogInterface.BUTTON_POSITIVE);
    AccountManager accounts = AccountManager.get(context);
    // The account is named by the login email and typed by the app's sync account type string.
    Account account = new Account("admin@example.com", context.getString(R.string.sync_account_type));
    assertArrayEquals(new Account[] {account}, accounts.getAccountsByType(account.type));
    // Confirming adds exactly this one account and asks for one contacts sync.
    assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
    // The system would now run the sync adapter; Robolectric has no contacts provider, so the
    // batch it applies is recorded by the content resolver.
    new TeamLeaderContactSyncService.SyncAdapter(context, true)
        .onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
    List<ContentProviderOperation> ops =
        shadowOf(context.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    // Four raw contact inserts are recorded; data3 is the family name column of a structured name
    // row.
    assertEquals(4, ops.stream().filter(op -> op.getUri().getPath().endsWith("raw_contacts")).count());
    assertTrue(ops.toString(), ops.toString().contains("data3=Morgan"));
    menu(app).performIdentifierAction(R.id.action_sync_contacts_disable, 0);
    press(dialog("Stop copying contacts"), DialogInterface.BUTTON_POSITIVE);
    // Disabling removes the account again.
    assertEquals(0, accounts.getAccountsByType(account.type).length);
  }

  @Test
  public void contactDetailOffersWhatTheGameConfigAllows() throws Exception {
    AppDriver app = contacts("admin@example.com", "admin123");
    tapItem(app, "Morgan, Alex");
    assertTrue(app.texts().containsAll(List.of("Alex Morgan", "Head of Delegation")));
    // Buttons in the order their intents are expected below.
    int[] buttons = {R.id.contact_detail_btn_phone, R.id.contact_detail_btn_sms, R.id.contact_detail_btn_whatsapp,
        R.id.contact_detail_btn_phone_alt, R.id.contact_detail_btn_sms_alt, R.id.contact_detail_btn_whatsapp_alt,
        R.id.contact_detail_btn_email, R.id.contact_detail_btn_add_to_phone};
    List<String> intents = new ArrayList<>();
    for (int button : buttons) {
      app.activity.findViewById(button).performClick();
      // started takes the next intent, so each click's intent is read before the next click.
      intents.add(started(app));
    }
    // The main and the alternate number each give a dial, a text and a web chat intent; email uses
    // mailto, and add-to-phone is an INSERT with no data.
    assertEquals(List.of("android.intent.action.DIAL tel:+12025550101", "android.intent.action.SENDTO smsto:+12025550101",
        "android.intent.action.VIEW https://wa.me/12025550101", "android.intent.action.DIAL tel:+12025550111",
        "android.intent.action.SENDTO smsto:+12025550111", "android.intent.action.VIEW https://wa.me/12025550111",
        "android.intent.action.SENDTO mailto:admin@example.com", "android.intent.action.INSERT null"), intents);
    // The other team allows calls and texts only.
    openDrawer(app);
    tapItem(app, "Lakeside Cycling & Rowing Team");
    app.click("Contacts");
    tapItem(app, "Park, Lee");
    // Only call and text are visible; the web chat button is hidden for that team.
    assertEquals(List.of(true, true, false), List.of(shown(app, R.id.contact_detail_btn_phone),
        shown(app, R.id.contact_detail_btn_sms), shown(app, R.id.contact_detail_btn_whatsapp)));
  }

  @Test
  public void editOwnContactAndSave() throws Exception {
    AppDriver app = contacts("admin@example.com", "admin123");
    tapItem(app, "Morgan, Alex");
    menu(app).performIdentifierAction(R.id.action_edit, 0);
    app.settle();
    TextView first = app.activity.findViewById(R.id.contact_edit_first_edit);
    // An empty first name must fail validation.
    first.setText("");
    menu(app).performIdentifierAction(R.id.action_save, 0);
    assertEquals("Please enter a first and last name.", ShadowToast.getTextOfLatestToast());
    // No service was started, so the save was refused before any command was sent.
    assertNull(shadowOf(app.activity).peekNextStartedService());
    first.setText("Alexandra");
    ((TextView) app.activity.findViewById(R.id.contact_edit_title_edit)).setText("Chef de Mission");
    menu(app).performIdentifierAction(R.id.action_save, 0);
    app.settle();
    assertEquals("Contact saved.", ShadowToast.getTextOfLatestToast());
    // The backend's stored contacts show the new title, so the save reached the server.
    assertTrue(AppDriver.backend("GET", "/admin/store/contacts").contains("\"title\":\"Chef de Mission\""));
    app.activity.onBackPressed();
    app.settle();
    // Back on the list, the row shows the new first name in "Last, First" form with the new title.
    assertTrue(app.texts().containsAll(List.of("Morgan, Alexandra", "Chef de Mission")));
  }

  /**
   * Logs in with the given account and opens Contacts from Home.
   */
  private static AppDriver contacts(String email, String password) throws Exception {
    AppDriver app = AppDriver.start().login(email, password);
    app.click("Contacts");
    return app;
  }

  private static android.view.Menu menu(AppDriver app) {
    // The screen's actions live on the toolbar's menu.
    return ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu();
  }

  /** The member rows the list shows ("Last, First"). */
  private static List<String> rows(AppDriver app) {
    List<String> rows = new ArrayList<>();
    for (String text : app.texts()) {
      // The pattern keeps only one-word "Last, First" texts, so team contact names, titles and
      // multi-word names are left out.
      if (text.matches("\\w+, \\w+")) {
        rows.add(text);
      }
    }
    return rows;
  }

  private static boolean shown(AppDriver app, int id) {
    // Only VISIBLE counts; INVISIBLE and GONE both read as false.
    return app.activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
  }

  /** The activity the app just asked another app for: its action and decoded data. */
  private static String started(AppDriver app) {
    // Takes the oldest intent the activity started that has not yet been read, so each intent is
    // returned once.
    Intent intent = shadowOf(app.activity).getNextStartedActivity();
    // The data is decoded so escaped characters read plainly; an intent without data prints
    // "null".
    return intent.getAction() + " " + (intent.getData() == null ? null : Uri.decode(intent.getDataString()));
  }
}
