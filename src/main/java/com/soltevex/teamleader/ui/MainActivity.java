/*
 * Host activity that the app's manager uses as its MainView. onCreate installs the toolbar, wires
 * the navigation drawer, creates a fragment navigator over the container and attaches itself to
 * the manager, then sets up push on a fresh start. Presenters reach UI actions through the
 * MainView methods, which start activities, drive the fragment stack or toggle the action bar and
 * drawer. The lifecycle keeps the manager in step: broadcast actions are registered in onResume,
 * unregistered in onPause, and the view is cleared in onDestroy.
 */
package com.soltevex.teamleader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.GamesApplication;
import com.soltevex.teamleader.GamesManager;

public class MainActivity extends AppCompatActivity implements MainView {

  private DrawerLayout drawerLayout;
  private FragmentNavigator screenStack;

  private void handleNotificationIntent() {
    Intent startIntent = getIntent();
    // A missing extra yields 0, which is passed to syncAll unchanged.
    int notificationId = startIntent.getIntExtra("com.soltevex.teamleader.EXTRA_NOTIFICATION_ID", 0);
    getAppFacade().syncAll(notificationId);
  }

  private void setupDrawer(Toolbar toolbar) {
    drawerLayout = findViewById(R.id.drawer_layout);
    NavigationDrawerFragment fragment = (NavigationDrawerFragment) getSupportFragmentManager()
        .findFragmentById(R.id.navigation_drawer);
    // The drawer fragment may be absent. drawerLayout is still set, so setDrawerLocked works, but
    // no toggle is installed.
    if (fragment != null) {
      fragment.setUp(drawerLayout, toolbar);
    }
  }

  @Override public void playVideo(String url) {
    VideoLauncher.VideoOptions options = new VideoLauncher.VideoOptions();
    // The API key is read from resources, and VideoLauncher decides how the URL is played.
    options.youtubeApiKey = getString(R.string.google_api_key);
    new VideoLauncher(options)
        .playVideo(this, url);
  }

  @Override public void openUrlsContent(String title, String[] urls, String shareUrl) {
    startActivity(PagingWebContentActivity.createUrlsIntent(this, title, urls, shareUrl));
  }

  @Override public void goBack() {
    onBackPressed();
  }

  @Override public void openHtmlContent(String title, String html) {
    startActivity(PagingWebContentActivity.createHtmlIntent(this, title, html));
  }

  @Override public void showScreen(Screen screen, boolean replace) {
    screenStack.navigateTo(screen, replace);
  }

  @Override public void setActionBarVisible(boolean visible) {
    ActionBar bar = getSupportActionBar();
    // With no action bar installed the call does nothing.
    if (bar != null) {
      if (visible) {
        bar.show();
      } else {
        bar.hide();
      }
    }
  }

  @Override public Activity getHostActivity() {
    return this;
  }

  @Override public void openExternalUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    // If no app can handle the URL, the failure is only logged and the user sees nothing.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.e("TL", "Activity not found", e);
    }
  }

  @Override public void popAllScreens() {
    screenStack.popBackStack();
  }

  @Override public void setDrawerLocked(boolean locked) {
    // Locked closed keeps the drawer shut and blocks swipe-opening; unlocked restores normal
    // behaviour.
    int lockMode = locked
        ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        : DrawerLayout.LOCK_MODE_UNLOCKED;
    drawerLayout.setDrawerLockMode(lockMode);
  }

  private PushTokenRegistrar pushTokenRegistrar;

  /**
   * Valid only after onCreate has created pushTokenRegistrar.
   */
  public void cancelNotifications() {
    pushTokenRegistrar.cancelNotifications(this);
  }

  public GamesManager getAppFacade() {
    // The manager lives on the application object, so it outlives this activity and is shared with
    // fragments such as the drawer.
    return ((GamesApplication)getApplication()).getManager();
  }

  public void setToolbarTitle(String title) {
    TextView titleView = findViewById(R.id.toolbar_title);
    if (titleView != null) {
      titleView.setText(title);
      titleView.announceForAccessibility(title);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Clears the built-in title so the text appears only in the custom toolbar_title view.
      actionBar.setTitle(null);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    Toolbar toolbar = findViewById(R.id.toolbar);

    View toolbarTitle = findViewById(R.id.toolbar_title);
    ViewCompat.setAccessibilityHeading(toolbarTitle, true);

    setSupportActionBar(toolbar);
    setupDrawer(toolbar);

    // Created before setView, so the navigator is ready once the manager starts using this view.
    screenStack = new FragmentNavigator(getSupportFragmentManager(), R.id.container);

    getAppFacade().setView(this);
    pushTokenRegistrar = new PushTokenRegistrar();
    // Push setup runs only on a fresh start, not after recreation; handleNotificationIntent is
    // passed as its callback.
    if (savedInstanceState == null) {
      pushTokenRegistrar.setUpPush(this, getAppFacade(), this::handleNotificationIntent);
    }
  }

  @Override protected void onDestroy() {
    // Clears the manager's reference before destruction, so presenters such as AuthPresenter see a
    // null view instead of a dead activity.
    getAppFacade().setView(null);
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home/up button acts as back.
    if (android.R.id.home == item.getItemId()) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause() {
    // Paired with onResume, this means broadcast actions are delivered only while the activity is
    // in the foreground.
    getAppFacade().unregisterActions();
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    getAppFacade().registerActions();
  }
}
