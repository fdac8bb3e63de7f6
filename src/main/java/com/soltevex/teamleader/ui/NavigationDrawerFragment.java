package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.AccountManager;
import com.soltevex.teamleader.helper.AppVersion;
import com.soltevex.teamleader.helper.Dimens;
import com.soltevex.teamleader.helper.IntentLauncher;

import java.util.List;

/**
 * Drawer listing the teams, with one header and two footers. TeamSwitcherPresenter drives its
 * content. It also sets up the navigation drawer on a per-screen basis.
 */
public class NavigationDrawerFragment extends Fragment
    implements TeamSwitcherPresenter.TeamSwitcherView, AdapterView.OnItemClickListener {

  /**
   * Exists only between onViewCreated and onDestroyView, and only when an activity was attached;
   * the click handlers rely on it.
   */
  private TeamSwitcherPresenter presenter;

  /**
   * The layout to setup the drawer for.
   */
  protected DrawerLayout drawerLayout;
  /**
   * Created in setUp; onConfigurationChanged and updateDrawerIndicator dereference it, so setUp
   * has to run first.
   */
  private ActionBarDrawerToggle drawerToggle;


  /**
   * If any fragment is on the back stack, the drawer icon gives way to an up arrow that triggers
   * back. With an empty stack, the drawer icon returns and the toggle's original click listener,
   * captured in setUp, is put back.
   */
  private void updateDrawerIndicator(final View.OnClickListener listener) {
    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
      drawerToggle.setDrawerIndicatorEnabled(false);
      drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    } else {
      drawerToggle.setDrawerIndicatorEnabled(true);
      drawerToggle.setToolbarNavigationClickListener(listener);
    }
  }

  /**
   * Closes the navigation drawer
   */
  public void closeDrawer() {
    // Null before setUp, in which case closing is skipped.
    if (drawerLayout != null) {
      drawerLayout.closeDrawers();
    }
  }

  public void setUp(DrawerLayout drawerLayout, final Toolbar toolbar) {

    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    this.drawerLayout = drawerLayout;

    drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout,
        toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

    // Posted so syncState runs after the current layout pass instead of synchronously.
    this.drawerLayout.post(new Runnable() {
      @Override
      public void run() {
        drawerToggle.syncState();
      }
    });

    // The toggle follows drawer slides to animate its icon and track the open state.
    this.drawerLayout.setDrawerListener(drawerToggle);

    // Captured before any change, so updateDrawerIndicator can restore the drawer-opening listener
    // after replacing it with the back handler.
    final View.OnClickListener toolbarNavigationClickListener = drawerToggle.getToolbarNavigationClickListener();
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // Re-evaluates the indicator whenever fragments are pushed or popped.
    fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        updateDrawerIndicator(toolbarNavigationClickListener);
      }
    });
    // Applies the right indicator for the current back stack now, since the listener fires only on
    // changes.
    updateDrawerIndicator(toolbarNavigationClickListener);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    // Forward the new configuration the drawer toggle component.
    drawerToggle.onConfigurationChanged(configuration);
  }

  /**
   * Wraps a team item for the ArrayAdapter, which takes each row's text from toString, here the
   * team name.
   */
  public static class DrawerEntry {
    public TeamSwitcherPresenter.TeamItem drawerItem;

    DrawerEntry(TeamSwitcherPresenter.TeamItem item, Resources res) {
      drawerItem = item;
    }

    @Override public String toString() {
      return drawerItem.name;
    }
  }

  public static class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
    DrawerAdapter(Context context) {
      // Uses the platform one-line layout; the text goes into android.R.id.text1.
      super(context,
          android.R.layout.simple_list_item_1,
          android.R.id.text1);
    }

    @NonNull
    @Override public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      View view = super.getView(position, convertView, parent);

      // 16dp is converted to pixels for the device density and applied on all four sides.
      int padding = Dimens.dpToPx(view.getContext(), 16);
      view.setPadding(padding, padding, padding, padding);

      DrawerEntry entry = getItem(position);
      if (entry != null) {
        TeamSwitcherPresenter.TeamItem item = entry.drawerItem;
        TextView textView = view.findViewById(android.R.id.text1);

        int textStyle;
        // The selected team gets bold text on a light grey background. Other teams get normal text
        // and a transparent background, which also resets recycled rows that were once selected.
        if (item.selected) {
          view.setBackgroundColor(Color.parseColor("#e0e0e0"));
          textStyle = Typeface.BOLD;
        } else {
          textStyle = Typeface.NORMAL;
          view.setBackgroundColor(0);
        }
        textView.setTypeface(null, textStyle);
      }

      return view;
    }
  }

  /**
   * Created in onCreate so it exists before onCreateView attaches it to the list.
   */
  private DrawerAdapter adapter;

  private void onFeedbackClick(View v) {
    presenter.sendFeedback();
  }

  private void onLogoutClick(View v) {
    presenter.confirmLogout();
  }

  private void onTermsClick(View v) {
    presenter.openWebContent(
        getString(R.string.legal_terms_title),
        AccountManager.getTermsUrl(getResources()));
    // Closes the drawer after opening the terms, so the new screen is in view; onPrivacyClick does
    // the same.
    hideDrawer();
  }

  private void onPrivacyClick(View v) {
    presenter.openWebContent(
        getString(R.string.legal_privacy_title),
        AccountManager.getPrivacyUrl(getResources()));
    hideDrawer();
  }

  /**
   * Builds a feedback body with the app label and device details, then passes email, subject
   * and body to IntentLauncher.
   */
  @Override public void composeFeedbackEmail(String email) {
    // The body starts with two blank lines for the user's text. Next comes a block between dashed
    // lines holding the app name and version, the Android release and SDK level, and the
    // manufacturer, model and device.
    String body = "\n\n" + "--------\n" +
        getString(R.string.app_name) + " v" + AppVersion.getVersionName(getActivity()) + "\n" +
        "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n" +
        Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")" + "\n" +
        "--------" + "\n\n";
    // The subject is a format resource that takes the app name as its argument.
    String subject = getString(R.string.navigation_drawer_feedback_email_subject, getString(R.string.app_name));
    new IntentLauncher(getActivity())
        .composeEmail(email, subject, body);
  }

  @Override public void setTeams(List<TeamSwitcherPresenter.TeamItem> teams) {
    // Replaces rather than appends: the adapter is cleared and refilled with one entry per team,
    // in list order. An empty list leaves only the header and footers.
    int size = teams.size();
    DrawerEntry[] items = new DrawerEntry[size];
    for (int i = 0; i < size; i++) {
      items[i] = new DrawerEntry(teams.get(i), getResources());
    }
    adapter.clear();
    adapter.addAll(items);
  }

  @Override public void hideDrawer() {
    closeDrawer();
  }

  @Override public void showLogoutDialog() {
    new LogoutDialogFragment()
        .show(getChildFragmentManager(), "logout");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new DrawerAdapter(getActivity());
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

    ListView drawerList = rootView.findViewById(R.id.navigation_drawer_list);

    View header = inflater.inflate(R.layout.header_navigation_drawer, drawerList, false);
    View footer = inflater.inflate(R.layout.footer_navigation_drawer_about, drawerList, false);

    // The version label is filled only while the fragment is attached to an activity.
    if (getActivity() != null) {
      TextView appVersion = footer.findViewById(R.id.navigation_drawer_app_version);
      appVersion.setText(String.format("v%s", AppVersion.getVersionName(getActivity())));
    }

    View footer2 = inflater.inflate(R.layout.footer_navigation_drawer_actions, drawerList, false);
    footer2.findViewById(R.id.navigation_drawer_feedback)
        .setOnClickListener(this::onFeedbackClick);
    footer2.findViewById(R.id.navigation_drawer_logout)
        .setOnClickListener(this::onLogoutClick);
    footer2.findViewById(R.id.navigation_drawer_terms)
        .setOnClickListener(this::onTermsClick);
    footer2.findViewById(R.id.navigation_drawer_privacy)
        .setOnClickListener(this::onPrivacyClick);

    // Header and footers are added with isSelectable false, so they take no item clicks. They go
    // in before setAdapter, which older Android versions require. The actions footer sits above
    // the about footer.
    drawerList.addHeaderView(header, null, false);
    drawerList.addFooterView(footer2, null, false);
    drawerList.addFooterView(footer, null, false);
    drawerList.setOnItemClickListener(this);
    drawerList.setAdapter(adapter);

    return rootView;
  }

  @Override public void onDestroyView() {
    // Matches startListening in onViewCreated, so the presenter stops receiving broadcasts once
    // the view is gone.
    presenter.stopListening();
    super.onDestroyView();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list has one header view before the adapter items.
    DrawerEntry entry = adapter.getItem(position - 1);
    // Example: the first team row is list position 1, which is adapter index 0.
    if (entry != null) {
      TeamSwitcherPresenter.TeamItem item = entry.drawerItem;
      item.action.onSelect();
    }
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getActivity() != null) {
      // Casts the host to MainActivity to reach the shared manager, so this fragment works only
      // inside that activity.
      presenter = new TeamSwitcherPresenter(this, ((MainActivity) getActivity()).getAppFacade());
      presenter.startListening();
    }
  }
}
