/*
 * Boots MainActivity under Robolectric and gives tests person-level actions. start resets the
 * backend and the clock, storage and broadcast state, then builds the activity; every action that
 * can start work (login, click, clickRow) ends with settle, which waits for the AsyncTask futures
 * in TASKS, idles the background and main loopers and runs ServiceRunner. The view lookups walk
 * the decor view depth-first and skip any view that is not VISIBLE, together with its children.
 */
package com.soltevex.teamleader;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the manifest's application, then the launcher activity) and
 * does the host's part: runs the started services and delivers their broadcasts. Shared by the
 * launcher and the job tests, which then drive the screens as a person would.
 */
public final class AppDriver {

  /**
   * One thread for every AsyncTask, so tasks run one at a time in submission order; being static,
   * it is shared by all tests in the JVM.
   */
  private static final ExecutorService TASK_THREAD = Executors.newSingleThreadExecutor();
  /**
   * Filled by the executor override in start and emptied by settle; a task added while settle is
   * polling is taken in that same loop.
   */
  private static final Queue<Future<?>> TASKS = new ConcurrentLinkedQueue<>();

  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;

  /**
   * The activity is read once from the controller, after setup has taken it through create, start,
   * resume and visible.
   */
  private AppDriver(ActivityController<MainActivity> controller) {
    this.controller = controller;
    this.activity = controller.get();
  }

  public static AppDriver start() throws Exception {
    // The app's AsyncTasks run one after another off the main thread, as AsyncTask.execute runs
    // them on a device, and settle() can wait for them.
    ShadowPausedAsyncTask.overrideExecutor(task -> TASKS.add(TASK_THREAD.submit(task)));
    // An error reply makes getInputStream throw IOException, so start fails before any activity is
    // built.
    backend("POST", "/admin/reset");
    // A device's clock shows the real date, as the backend's dates do (Robolectric's starts in 1970),
    // and its external storage is mounted (Robolectric's default is "removed").
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // LocalBroadcastManager is a static singleton that outlives a test: drop the receivers that
    // earlier tests' screens left registered.
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
    // LocalBroadcastManager's private maps of receivers and of actions are both cleared so they
    // stay consistent; if a library version renames them, getDeclaredField throws
    // NoSuchFieldException.
    for (String name : new String[] {"mReceivers", "mActions"}) {
      Field field = LocalBroadcastManager.class.getDeclaredField(name);
      field.setAccessible(true);
      ((Map<?, ?>) field.get(broadcasts)).clear();
    }
    // settle lets the work started by those lifecycle callbacks finish before start returns.
    AppDriver app = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
    app.settle();
    return app;
  }

  /** Calls one of the backend replacement's test hooks (README) and returns its reply. */
  public static String backend(String method, String path) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost" + path).openConnection();
    connection.setRequestMethod(method);
    try (InputStream in = connection.getInputStream()) {
      // The whole reply is read and decoded as UTF-8, and try-with-resources closes the stream.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Runs what the app started until nothing is left, as a person waits for a screen to open: the
   * AsyncTasks and the background loopers' work (such as AsyncQueryHandler's queries) finish and
   * their results reach the main thread.
   */
  public void settle() throws Exception {
    // Five fixed rounds, not a run until idle: each round may start work that only the next round
    // completes, such as a task whose result starts a service whose broadcast starts another task.
    // Work still being started after the fifth round stays pending.
    for (int i = 0; i < 5; i++) {
      Future<?> task;
      while ((task = TASKS.poll()) != null) {
        // get blocks until the task ends and rethrows its failure wrapped in ExecutionException,
        // so a failing task fails the test.
        task.get();
      }
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        // The main looper is left for after this loop, so results the background loopers post to
        // it arrive in the same round.
        if (looper != Looper.getMainLooper()) {
          shadowOf(looper).idle();
        }
      }
      ShadowLooper.idleMainLooper();
      ServiceRunner.runAll();
    }
  }

  /**
   * The login screen must be showing: if these views are absent, findViewById returns null and the
   * call on it throws NullPointerException.
   */
  public AppDriver login(String email, String password) throws Exception {
    ((TextView) activity.findViewById(R.id.login_edit_email)).setText(email);
    ((TextView) activity.findViewById(R.id.login_edit_password)).setText(password);
    activity.findViewById(R.id.login_btn_login).performClick();
    settle();
    return this;
  }

  public View root() {
    return activity.getWindow().getDecorView();
  }

  /** The texts a person sees, top to bottom. */
  public List<String> texts() {
    List<String> out = new ArrayList<>();
    collect(root(), out);
    return out;
  }

  /**
   * Pre-order and depth-first: a parent's text comes before its children's, children go in
   * child-index order, and empty texts are dropped.
   */
  private static void collect(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        out.add(text.toString());
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), out);
      }
    }
  }

  /** The visible view showing this text, or null. */
  public View find(String text) {
    // Uses the same pre-order walk as texts, so when two views show the text the earlier one in
    // that order wins; the match is exact and case-sensitive.
    return find(root(), text);
  }

  /** The list row that shows this text. */
  public View row(String text) {
    View view = find(text);
    // The text must be shown inside a ListView row; if find returns null or the climb never meets
    // a ListView, an exception ends it.
    while (!(view.getParent() instanceof ListView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  /** Taps the list row that shows this text. */
  public void clickRow(String text) throws Exception {
    View row = row(text);
    ListView list = (ListView) row.getParent();
    // Goes through the list's item-click path, so its OnItemClickListener gets the row's adapter
    // position; the id is always 0.
    list.performItemClick(row, list.getPositionForView(row), 0);
    settle();
  }

  /** Clicks the visible view showing this text, or its nearest clickable parent. */
  public void click(String text) throws Exception {
    View view = find(text);
    if (view == null) {
      // The message lists every visible text, showing what the screen held instead.
      throw new AssertionError("no view shows \"" + text + "\" in " + texts());
    }
    // For example, a label inside a clickable layout gives way to that layout; the climb stops at
    // the top view, which is clicked even if it is not clickable.
    while (!view.isClickable() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    view.performClick();
    settle();
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // contentEquals compares characters with any CharSequence, so styled text matches as well.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
