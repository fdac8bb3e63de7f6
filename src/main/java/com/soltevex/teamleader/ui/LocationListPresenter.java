/*
 * Builds and runs the location query for a list screen and hands each result to a
 * LocationListView. It reruns the query whenever a filter changes or a location sync broadcast
 * arrives. start registers for the sync action and does the first load, and stop unregisters.
 * setSearchText and filterByCategory store their value and reload at once. Every query is limited
 * to the current team's gamesId. A positive locationId narrows the query to that one location and
 * skips the text and category filters.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.LocationQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class LocationListPresenter implements BroadcastRegistry.ActionListener {

    private long locationId;

    private LocationListView view;

    private GamesManager session;

    private String categoryName;

    private String searchText;


    LocationListPresenter(long locationId, LocationListView view, GamesManager session) {
        this.locationId = locationId;
        this.view = view;
        this.session = session;
    }

    private ActionReceiver broadcastListener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            // Any sync broadcast triggers a full reload using the filters as they stand at that
            // moment.
            loadLocations();
        }
    };

    private boolean isSingleLocation() {
        return locationId > 0;
    }

    private void loadLocations() {
        BaseQuery<Location> query = new LocationQuery();

        Selection selection =  Selection.equalTo("location_games_id", Long.toString(session.getCurrentTeam().gamesId));

        if (isSingleLocation()) {
            selection = Selection.and(selection, Selection.equalTo("location_id", Long.toString(locationId)));
        } else {
            if (!TextUtils.isEmpty(categoryName)) {
                selection = Selection.and(selection, Selection.equalTo("location_category_name", categoryName));
            }

            if (!TextUtils.isEmpty(searchText)) {
                selection = Selection.and(selection, buildSearchFilter());
            }
        }

        query.setSelection(selection);
        query.loadAsync(session.getQueryProvider(), new QueryCallback<Location>() {
            @Override
            public void onResult(List<Location> locations) {
                view.onLocationsLoaded(locations);
            }
        });
    }

    // every word of the search text has to match the name, the address or the category
    private Selection buildSearchFilter() {
        // Splits on single spaces and joins one three-way OR per word with AND. For "park main"
        // the result is (name starts with park, or address contains park, or category starts with
        // park) AND the same for main. Name and category match by prefix, and the address matches
        // anywhere.
        String[] words = searchText.split(" ");

        Selection selection = null;

        for (String word : words) {
            Selection nameSelection = Selection.or(
                    Selection.startsWith("location_name", word),
                    Selection.contains("address", word),
                    Selection.startsWith("location_category_name", word));

            if (selection == null) {
                selection = nameSelection;
            } else {
                selection = Selection.and(selection, nameSelection);
            }
        }

        return selection;
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return broadcastListener;
    }

    public void filterByCategory(String categoryName) {
        this.categoryName = categoryName;
        loadLocations();
    }

    void onLocationClick(Location location) {
        if (!isSingleLocation()) {
            // Taps do nothing in single-location mode.
            session.navigateTo(new Screen.OpenLocationDetail(location.locationId), true);
        }
    }

    void setSearchText(String searchText) {
        this.searchText = searchText;
        loadLocations();
    }

    public void stop() {
        session.unregisterAction(this);
    }

    public void start() {
        // Registering before the first load means a sync that finishes during that load still
        // triggers a reload.
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS", this);

        loadLocations();
    }


    interface LocationListView {

        void onLocationsLoaded(List<Location> result);

    }

}
