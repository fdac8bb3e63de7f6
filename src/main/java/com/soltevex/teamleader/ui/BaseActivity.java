/*
 * Supplies a shared activity shell: onCreate inflates activity_base and installs its toolbar as
 * the support action bar, which both setScreenTitle and the up-arrow handling then rely on.
 */
package com.soltevex.teamleader.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soltevex.pocketteam.R;

/**
 * An activity with a toolbar over one fragment container, R.id.container. Subclasses put their
 * fragment there. The up arrow closes the activity.
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * Shows the title in the toolbar's title view, as MainActivity does; the action bar's own title
   * is cleared.
   */
  protected void setScreenTitle(String title) {
    TextView titleView = findViewById(R.id.toolbar_title);
    titleView.setText(title);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Cleared so the title shows only once, in the toolbar's own text view and not again as the
      // action bar title.
      actionBar.setTitle(null);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    // Every other menu item goes to the default handling, including items a subclass handles
    // itself.
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base);
    // Must follow setContentView, because the toolbar exists only once activity_base has been
    // inflated.
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
  }
}
