package com.soltevex.teamleader.ui;

import android.content.Context;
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

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.AccountManager2;
import com.soltevex.teamleader.helper.AppVersion;
import com.soltevex.teamleader.helper.Dimens;
import com.soltevex.teamleader.helper.IntentLauncher;

import java.util.List;

/**
 * Drawer listing the teams, with one header and two footers. TeamSwitcherPresenter drives its
 * content.
 */
public class NavigationDrawerFragment extends NavigationDrawerFragment2
    implements TeamSwitcherPresenter.TeamSwitcherView, AdapterView.OnItemClickListener {

  private TeamSwitcherPresenter presenter;

  public static class DrawerEntry {
    public TeamSwitcherPresenter.TeamItem drawerItem;

    DrawerEntry(TeamSwitcherPresenter.TeamItem item, Resources res) {
      drawerItem = item;
    }

    /**
     * ArrayAdapter shows this text in text1, so the team name is what appears in each row.
     */
    @Override public String toString() {
      return drawerItem.name;
    }
  }

  public static class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
    DrawerAdapter(Context context) {
      super(context,
          android.R.layout.simple_list_item_1,
          android.R.id.text1);
    }

    @NonNull
    @Override public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      // Rows are recycled, so both branches must set the background and typeface. Otherwise a
      // reused row would keep the previous row's highlight.
      View view = super.getView(position, convertView, parent);

      int padding = Dimens.dpToPx(view.getContext(), 16);
      view.setPadding(padding, padding, padding, padding);

      DrawerEntry entry = getItem(position);
      if (entry != null) {
        TeamSwitcherPresenter.TeamItem item = entry.drawerItem;
        TextView textView = view.findViewById(android.R.id.text1);

        int textStyle;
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
        AccountManager2.getTermsUrl(getResources()));
    hideDrawer();
  }

  private void onPrivacyClick(View v) {
    presenter.openWebContent(
        getString(R.string.legal_privacy_title),
        AccountManager2.getPrivacyUrl(getResources()));
    hideDrawer();
  }

  /**
   * Builds a feedback body with the app label and device details, then passes email, subject
   * and body to IntentLauncher.
   */
  @Override public void composeFeedbackEmail(String email) {
    String body = "\n\n" + "--------\n" +
        getString(R.string.app_name) + " v" + AppVersion.getVersionName(getActivity()) + "\n" +
        "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n" +
        Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")" + "\n" +
        "--------" + "\n\n";
    String subject = getString(R.string.navigation_drawer_feedback_email_subject, getString(R.string.app_name));
    new IntentLauncher(getActivity())
        .composeEmail(email, subject, body);
  }

  /**
   * Replaces every entry. The adapter must already exist, which onCreate ensures.
   */
  @Override public void setTeams(List<TeamSwitcherPresenter.TeamItem> teams) {
    int size = teams.size();
    DrawerEntry[] items = new DrawerEntry[size];
    for (int i = 0; i < size; i++) {
      items[i] = new DrawerEntry(teams.get(i), getResources());
    }
    // Both remove all entries, then add the new ones.
    adapter.clear();
    adapter.addAll(items);
  }

  @Override public void hideDrawer() {
    closeDrawer();
  }

  /**
   * The dialog is added to the child fragment manager under the tag "logout".
   */
  @Override public void showLogoutDialog() {
    new LogoutDialogFragment()
        .show(getChildFragmentManager(), "logout");
  }

  /**
   * The adapter is created here, before any view exists, so setTeams can fill it early.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new DrawerAdapter(getActivity());
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

    ListView drawerList = (ListView) rootView.findViewById(R.id.navigation_drawer_list);

    View header = inflater.inflate(R.layout.header_navigation_drawer, drawerList, false);
    View footer = inflater.inflate(R.layout.footer_navigation_drawer_about, drawerList, false);

    // The version footer is filled only while the fragment is attached to an activity.
    if (getActivity() != null) {
      TextView appVersion = (TextView) footer.findViewById(R.id.navigation_drawer_app_version);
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

    // Header and footers are added before setAdapter and marked non-selectable, so clicks on them
    // never reach onItemClick. The actions footer comes before the about footer.
    drawerList.addHeaderView(header, null, false);
    drawerList.addFooterView(footer2, null, false);
    drawerList.addFooterView(footer, null, false);
    drawerList.setOnItemClickListener(this);
    drawerList.setAdapter(adapter);

    return rootView;
  }

  /**
   * Pairs with startListening in onViewCreated. If the fragment was detached there, presenter is
   * null here.
   */
  @Override public void onDestroyView() {
    presenter.stopListening();
    super.onDestroyView();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list has one header view before the adapter items.
    DrawerEntry entry = adapter.getItem(position - 1);
    // Runs the action the presenter attached to that team row.
    if (entry != null) {
      TeamSwitcherPresenter.TeamItem item = entry.drawerItem;
      item.action.onSelect();
    }
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getActivity() != null) {
      // The cast requires the host activity to be MainActivity.
      presenter = new TeamSwitcherPresenter(this, ((MainActivity) getActivity()).getAppFacade());
      presenter.startListening();
    }
  }
}
