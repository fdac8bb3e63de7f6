package com.soltevex.teamleader.ui;

import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltevex.pocketteam.R;

/**
 * A class used to setup the navigation drawer on a per-screen basis.
 */
public class NavigationDrawerFragment2 extends Fragment {

    /**
     * The layout to setup the drawer for.
     */
    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;


    /**
     * Shows the back arrow instead of the drawer icon while the fragment back stack has entries,
     * and the arrow pops the stack through onBackPressed. With an empty stack it restores the
     * drawer icon and the listener passed in.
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
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * The host activity must be an AppCompatActivity, or the cast throws. This must run before any
     * configuration change reaches onConfigurationChanged, because it is the only place
     * drawerToggle is assigned.
     */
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

        // syncState is posted so it runs after the current UI-thread work, once the drawer
        // layout's open or closed state is in place.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);

        // Captured before updateDrawerIndicator replaces the toggle's listener, so the
        // drawer-opening behaviour can be restored once the back stack is empty again.
        final View.OnClickListener toolbarNavigationClickListener = drawerToggle.getToolbarNavigationClickListener();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateDrawerIndicator(toolbarNavigationClickListener);
            }
        });
        // Applies the indicator for the back stack as it is now. The listener above only reacts to
        // later changes.
        updateDrawerIndicator(toolbarNavigationClickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(configuration);
    }

}
