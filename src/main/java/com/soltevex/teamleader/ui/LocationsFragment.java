/*
 * Hosts a two-tab pager holding a location list screen and a location map screen, with a category
 * spinner and a toolbar search above them. The presenter supplies the tab screens and the sorted
 * category names. Text and category choices are then pushed to every tab fragment that implements
 * SearchFilterable. Setup depends on lifecycle order: onCreate makes the spinner adapter,
 * onCreateView binds the views, onActivityCreated creates the presenter before building tabs from
 * it, and the menu callbacks first find and then wire the search item.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.ui.pager.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocationsFragment extends Fragment implements LocationsPresenter.LocationsView, SearchView.OnQueryTextListener {

	/**
	 * Callers pass null to clear a filter: text when the search closes, and category when the
	 * "all" entry is picked.
	 */
	public interface SearchFilterable {
		void filterByText(String searchText);
		void filterByCategory(String category);
	}

	/**
	 * Spinner adapter of category names that uses the platform's simple spinner layouts for the
	 * closed item and for the drop-down list.
	 */
	public static class CategoryAdapter extends ArrayAdapter<String> {

		CategoryAdapter(Context context) {
			super(context, android.R.layout.simple_spinner_item);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

	}

	private CategoryAdapter categoryAdapter;
	private LocationsPresenter presenter;
	private MenuItem searchMenuItem;
	private Spinner categorySpinner;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	/**
	 * Needs searchMenuItem, so it runs from onPrepareOptionsMenu after onCreateOptionsMenu has
	 * found the item; it does nothing when the item has no SearchView.
	 */
	private void setupSearch() {
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			// Plain text input with the first letter of each word capitalized.
			searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			searchView.setOnQueryTextListener(this);
			searchView.setQueryHint(getString(R.string.action_search));
			searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					// Returning true lets the action view expand and collapse.
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Closing the search clears the text filter
					onQueryTextChange(null);
					return true;
				}
			});
		}
	}

	/**
	 * Tab order follows insertion, with the list at index 0 and the map at index 1; the forwarding
	 * loops walk the same indexes.
	 */
	private List<TabPagerAdapter.PageEntry> buildTabs() {
		List<TabPagerAdapter.PageEntry> pages = new ArrayList<>();

		pages.add(new TabPagerAdapter.PageEntry(getString(R.string.locations_tab_list), presenter.listScreen()));
		pages.add(new TabPagerAdapter.PageEntry(getString(R.string.locations_tab_map), presenter.mapScreen()));

		return pages;
	}

	/**
	 * A position whose fragment is not a SearchFilterable, including a null result, is skipped, so
	 * only filterable tabs receive the category.
	 */
	private void forwardCategory(String category) {
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); ++i) {
				Fragment fragment = adapter.findFragment(i);
				if (fragment instanceof SearchFilterable) {
					((SearchFilterable) fragment).filterByCategory(category);
				}
			}
		}
	}

	@Override
	public void showCategories(List<String> categories) {
		// Results can arrive while the screen is closing; the spinner is not touched then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		categorySpinner.setOnItemSelectedListener(null);
		categoryAdapter.clear();
		categoryAdapter.add(getString(R.string.locations_categories_all));
		categoryAdapter.addAll(categories);
		// The selection is kept by position, and index 0 is always the "all" entry added above.
		categorySpinner.setSelection(categorySpinner.getSelectedItemPosition());
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedCategory = categoryAdapter.getItem(position);
				// The "all" entry means no category filter
				if (selectedCategory != null && selectedCategory.equals(getString(R.string.locations_categories_all))) {
					selectedCategory = null;
				}
				forwardCategory(selectedCategory);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment add the search action to the toolbar menu.
		setHasOptionsMenu(true);
		if (getActivity() != null) {
			MainActivity activity = (MainActivity) getActivity();
			activity.setToolbarTitle(getString(R.string.locations_title));
			presenter = new LocationsPresenter(this, activity.getAppFacade());
			presenter.start();
			// The pager adapter uses the child fragment manager, so the tab fragments belong to
			// this fragment.
			viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), buildTabs()));
			tabLayout.setupWithViewPager(viewPager);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryAdapter = new CategoryAdapter(getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.locations, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_locations, container, false);
		categorySpinner = rootView.findViewById(R.id.location_list_spinner_category);
		categorySpinner.setAdapter(categoryAdapter);
		viewPager = rootView.findViewById(R.id.viewpager);
		tabLayout = rootView.findViewById(R.id.sliding_tabs);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Stops the presenter started in onActivityCreated, removing its broadcast registration.
		presenter.stop();
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared, so the query listener and collapse handler are set
		// again on every pass.
		searchMenuItem.setVisible(true).setEnabled(true);
		setupSearch();
	}

	/**
	 * Returning true tells the SearchView the change is handled; each change re-filters every
	 * filterable tab.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); ++i) {
				Fragment fragment = adapter.findFragment(i);
				if (fragment instanceof SearchFilterable) {
					((SearchFilterable) fragment).filterByText(query);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting applies the same filter as typing.
		return onQueryTextChange(query);
	}

}
