/*
 * Supplies a ViewPager's tab pages from a list of title and screen entries, building each page's
 * fragment from its screen and remembering the fragment-manager tag each position's fragment was
 * placed under. instantiateItem records that tag whenever a page is instantiated, and findFragment
 * uses the record to look up the live fragment again; a position never instantiated gives null.
 * The page list is held by reference, so count, titles and fragments follow whatever it holds at
 * call time.
 */
package com.soltevex.teamleader.ui.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soltevex.teamleader.ui.Screen;

import java.util.List;

/**
 * Tab pager adapter.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Pairs a tab title with the screen whose fragment fills that tab.
     */
    public static class PageEntry {

        public String title;
        public Screen screen;

        /**
         * @param pageTitle page title.
         * @param pageScreen screen.
         */
        public PageEntry(final String pageTitle, final Screen pageScreen) {
            title = pageTitle;
            screen = pageScreen;
        }
    }

    private FragmentManager fragmentManager;
    /**
     * Maps page position to the tag of the fragment last instantiated there; only instantiateItem
     * fills it.
     */
    private SparseArray<String> fragmentTags;
    private List<PageEntry> pages;

    public TabPagerAdapter(final FragmentManager fm, final List<PageEntry> newPages) {
        super(fm);
        fragmentManager = fm;
        fragmentTags = new SparseArray<>();
        pages = newPages;
    }

    /**
     * @param index index.
     * @return Fragment.
     */
    public Fragment findFragment(final int index) {
        String tag = fragmentTags.get(index);
        if (null != tag) {
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * @return Adapter count.
     */
    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * @param position position.
     * @return Fragment.
     */
    @Override
    public Fragment getItem(final int position) {
        // The base adapter calls this only when no fragment for the position is already in the
        // manager, so each call builds a new fragment.
        return pages.get(position).screen.createFragment();
    }

    /**
     * @param position position.
     * @return page title.
     */
    @Override
    public CharSequence getPageTitle(final int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base adapter either reattaches an existing fragment or adds one from getItem; either
        // way it carries a tag, stored here so findFragment can find it later.
        Object instance = super.instantiateItem(container, position);
        if (instance instanceof Fragment) {
            Fragment fragment = (Fragment) instance;
            fragmentTags.put(position, fragment.getTag());
        }
        return instance;
    }
}
