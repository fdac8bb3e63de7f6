/*
 * Shows a list of locations grouped under category headers and passes search text, category
 * filters and row taps to a LocationListPresenter. The adapter is created in onCreate, and the
 * presenter is created and started in onViewCreated once the hosting activity is present. Results
 * come back through onLocationsLoaded, which swaps the adapter's list. onDestroyView stops the
 * presenter. A new presenter is made the next time the view is created.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.ColorUtils;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.ui.view.CircleView;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends Fragment implements LocationListPresenter.LocationListView,
        AdapterView.OnItemClickListener, LocationsFragment.SearchFilterable {

    private LocationAdapter adapter;

    private LocationListPresenter presenter;


    @Override
    public void filterByText(String searchText) {
        presenter.setSearchText(searchText);
    }

    @Override
    public void filterByCategory(String categoryName) {
        presenter.filterByCategory(categoryName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made once per fragment instance, before any view exists, so onCreateView
        // can attach it and it keeps its list across view recreation.
        adapter = new LocationAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_list, container, false);

        ListView listView = view.findViewById(R.id.location_list_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the presenter's sync listener. A new presenter is made in onViewCreated when
        // the view comes back.
        presenter.stop();

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list directly, since getItemId is simply the
        // position.
        presenter.onLocationClick((Location) adapter.getItem(position));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // An id of 0 puts the presenter in list mode, so it applies the category and search
            // filters and a row tap opens the detail screen.
            presenter = new LocationListPresenter(0, this, ((MainActivity) getActivity()).getAppFacade());
            presenter.start();
        }
    }

    @Override
    public void onLocationsLoaded(List<Location> locations) {
        // Results arrive asynchronously and can land after the activity has begun finishing, in
        // which case they are dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter.setLocations(locations);
        }
    }


    public static class LocationAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<Location> locations;


        LocationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.locations = new ArrayList<>();
        }

        void setLocations(List<Location> locations) {
            // The list reference is taken over rather than copied, and notifyDataSetChanged makes
            // the ListView rebind the visible rows.
            this.locations = locations;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LocationViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_location, parent, false);
                holder = new LocationViewHolder();
                holder.name = convertView.findViewById(R.id.item_location_name);
                holder.categoryName = convertView.findViewById(R.id.item_location_category_name);
                holder.categoryColor = convertView.findViewById(R.id.item_location_category_color);
                holder.categoryLayout = convertView.findViewById(R.id.item_location_category_layout);
                holder.categoryDivider = convertView.findViewById(R.id.item_location_category_divider);
                holder.address = convertView.findViewById(R.id.item_location_address);
                convertView.setTag(holder);
            } else {
                holder = (LocationViewHolder) convertView.getTag();
            }

            Location location = locations.get(position);
            // the category header is shown only for the first location of each category
            boolean showCategory = true;

            // The category id is compared only with the row above, so a header appears wherever
            // the category changes; a category that appears in two separate runs gets a header for
            // each run.
            if (position != 0) {
                Location previousLocation = locations.get(position - 1);

                if (previousLocation.categoryId == location.categoryId) {
                    showCategory = false;
                }
            }

            holder.name.setText(location.name);
            holder.address.setText(location.address);

            // Both branches set visibility because a recycled row view keeps whatever state its
            // previous row left behind.
            if (showCategory) {
                holder.categoryLayout.setVisibility(View.VISIBLE);
                holder.categoryDivider.setVisibility(View.VISIBLE);
                holder.categoryName.setText(location.categoryName);

                int categoryColor = location.getColorValue();
                holder.categoryColor.setColor(categoryColor);

                // When getContrastColor returns white, the name is drawn in the category color
                // itself instead of white; any other result is used as the text color directly.
                int textColor = ColorUtils.getContrastColor(categoryColor);
                if (textColor == Color.WHITE) {
                    holder.categoryName.setTextColor(categoryColor);
                } else {
                    holder.categoryName.setTextColor(textColor);
                }
            } else {
                holder.categoryLayout.setVisibility(View.GONE);
                holder.categoryDivider.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * Holds a row's child views in the row's tag, so getView looks them up only when it
         * inflates a new row.
         */
        public static class LocationViewHolder {

            TextView name;
            TextView categoryName;
            TextView address;
            View categoryLayout;
            View categoryDivider;
            CircleView categoryColor;

        }

    }

}
