/*
 * Swaps full-screen fragments in one container view. navigateTo posts the swap to a Handler, and
 * showPage then builds the screen's fragment and replaces whatever occupies containerId, using an
 * open transition and optionally recording the step on the back stack. popBackStack clears every
 * back-stack entry at once.
 */
package com.soltevex.teamleader.ui;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {
    private FragmentManager manager;
    private int containerId;

    public FragmentNavigator(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    private void showPage(Screen page, boolean addToBackStack) {
        try {
            Fragment fragment = page.createFragment();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(containerId, fragment);

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.commit();
        } catch (IllegalStateException e) {
            Log.e("Teamleader", "unable to show page", e);
        }
    }

    public void popBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries, and does so synchronously.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void navigateTo(final Screen page, final boolean addToBackStack) {
        // Show the page on a later pass of the main loop
        new Handler().post(() -> showPage(page, addToBackStack));
    }
}
