/*
 * Exercises the Surveys module through Home as the admin or the member. It covers the list with
 * its due markers, a survey form opened in the web view, the user's responses with their coloured
 * status, editing and adding through the form, and deleting with confirmation, first offline and
 * then online. A fresh AppDriver is started before each test, and each test logs in itself as the
 * user whose data it needs. shownUrl finds the first WebView in the shown tree and returns the URL
 * it last loaded.
 */
package com.soltevex.teamleader.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: surveys from Home → Surveys, against the backend's survey forms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SurveysJobsTest {

  /**
   * Form URLs are this base followed by the survey path, the user token and, for an existing
   * response, its id.
   */
  private static final String FORMS = "https://server.example/survey/";

  private AppDriver app;

  @Before
  public void start() throws Exception {
    app = AppDriver.start();
  }


  @Test
  public void listShowsSurveysAndMarksTheOnesStillDue() throws Exception {
    app.login("admin@example.com", "admin123").click("Surveys");
    assertTrue(app.texts().containsAll(List.of("Daily wellness check", "Tell the medical team how you feel today.", "Team dinner menu")));
    // The admin has already answered the wellness survey, so only the dinner survey keeps its due
    // marker.
    assertEquals(View.GONE, app.row("Daily wellness check").findViewById(R.id.item_survey_unread).getVisibility());
    assertEquals(View.VISIBLE, app.row("Team dinner menu").findViewById(R.id.item_survey_unread).getVisibility());
  }

  @Test
  public void surveyWithoutResponsesOpensItsFormWithShare() throws Exception {
    app.login("admin@example.com", "admin123").click("Surveys");
    app.clickRow("Team dinner menu");
    // A survey with no responses skips the response list and opens the form at survey path plus
    // user token.
    assertEquals(FORMS + "meals/ut-admin-101", shownUrl());
    AppDriver.backend("GET", "/survey/meals/ut-admin-101"); // the server knows the user: no 404
    assertTrue(((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible());
  }

  @Test
  public void myResponsesShowDateSummaryAndColouredStatus() throws Exception {
    app.login("admin@example.com", "admin123").click("Surveys");
    app.clickRow("Daily wellness check");
    View row = app.row("Answer: Need help\nComments: Sore shoulder.");
    // The date shows a weekday name, then month/day, for example "Monday, 3/14".
    assertTrue(((TextView) row.findViewById(R.id.item_survey_response_date)).getText().toString().matches("\\w+day, \\d+/\\d+"));
    TextView status = row.findViewById(R.id.item_survey_response_status);
    assertEquals("Need help", status.getText().toString());
    // Compound drawable index 2 is the end-side one; a "Need help" status gets the red circle.
    assertEquals(R.drawable.circle_red, shadowOf(status.getCompoundDrawables()[2]).getCreatedFromResId());
    assertEquals(View.GONE, row.findViewById(R.id.item_survey_response_btn_delete).getVisibility()); // not editable
  }

  @Test
  public void addAnotherAndEditAnEditableResponseOpenTheForm() throws Exception {
    app.login("member@example.com", "member123").click("Surveys");
    app.clickRow("Daily wellness check");
    // Tapping an editable response opens the form with the response id appended to the user's form
    // URL.
    app.clickRow("Answer: Feeling good\nComments: Slept well.");
    assertEquals(FORMS + "wellness/ut-member-102/resp-1", shownUrl());
    app.activity.onBackPressed();
    app.settle();
    app.click("Add a response");
    // Adding opens the same form without a response id.
    assertEquals(FORMS + "wellness/ut-member-102", shownUrl());
  }

  @Test
  public void deleteAfterConfirmRemovesTheResponse() throws Exception {
    app.login("member@example.com", "member123").click("Surveys");
    app.clickRow("Daily wellness check");
    System.setProperty("https.proxyHost", "127.0.0.1"); // nothing listens there: offline
    System.setProperty("https.proxyPort", "9");
    try {
      deleteFirstResponse();
    } finally {
      // The proxy properties are cleared even on failure, so the rest of the test and later tests
      // reach the network.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
    // The offline attempt only shows the no-network toast; the response is still there for the
    // second try.
    assertEquals("No network connection. Please try again later.", ShadowToast.getTextOfLatestToast());
    deleteFirstResponse();
    assertEquals("Response deleted.", ShadowToast.getTextOfLatestToast());
    // The online delete removes resp-1 from the backend store as well as from the list.
    assertFalse(AppDriver.backend("GET", "/admin/store/surveyResponses").contains("resp-1"));
    assertFalse(app.texts().contains("Answer: Feeling good\nComments: Slept well."));
  }

  private void deleteFirstResponse() throws Exception {
    // Clicks the first visible "Delete" button, which belongs to the first response row.
    app.click("Delete");
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Delete this response?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    // The response is deleted only after the confirmation's positive button.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.settle();
  }

  private String shownUrl() {
    return shadowOf(find(app.root(), WebView.class)).getLastLoadedUrl();
  }

  /**
   * Unlike ShellJobsTest.find, this search does not skip hidden views; it matches by class, depth
   * first.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    return view instanceof ViewGroup ? child(view, v -> find(v, type)) : null;
  }

  /**
   * Applies the search to each direct child in order and returns the first non-null result.
   */
  private static <T> T child(View group, java.util.function.Function<View, T> search) {
    for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
      T found = search.apply(((ViewGroup) group).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
