/*
 * Loads one location by id through an asynchronous query and pushes its fields to a
 * LocationDetailView, and forwards map, directions and event-list requests to the intent launcher
 * and the session. Nothing loads until refresh is called, which runs the query with this presenter
 * as its callback. onResult keeps the first returned row in the location field. The map and
 * directions actions read that field, while openEvents uses only the id given to the constructor,
 * so it works before any result has arrived.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.helper.IntentLauncher;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.query.LocationQuery;

import java.util.List;

public class LocationDetailPresenter implements QueryCallback<Location> {

    private long locationId;

    private LocationDetailView view;

    private Location location;

    private GamesManager session;

    private IntentLauncher actions;


    LocationDetailPresenter(long locationId, LocationDetailView view, GamesManager session, IntentLauncher actions) {
        this.locationId = locationId;
        this.view = view;
        this.session = session;
        this.actions = actions;
    }

    private void load() {
        new LocationQuery(locationId).loadAsync(session.getQueryProvider(), this);
    }

    @Override
    public void onResult(List<Location> result) {
        // An empty result leaves both the view and the stored location unchanged, so anything
        // shown by an earlier load stays on screen.
        if (result.isEmpty()) {
            return;
        }
        location = result.get(0);

        view.setName(location.name);
        view.setCategory(location.categoryName, location.getColorValue());
        view.setAddress(location.address);
        view.setNote(location.notes);

        // The details text is the name, a newline and the address, plus a newline and the notes
        // only when the notes are non-empty; for example, name "Gym", address "Main St" and no
        // notes give "Gym\nMain St".
        StringBuilder sb = new StringBuilder();
        sb.append(location.name)
                .append('\n')
                .append(location.address);

        if (!TextUtils.isEmpty(location.notes)) {
            sb.append('\n')
                    .append(location.notes);
        }

        view.setDetails(sb.toString());
    }

    public void openEvents() {
        session.navigateTo(new Screen.OpenEventList(locationId), true);
    }

    /**
     * Does nothing before a location has loaded: location is null until onResult has received at
     * least one row. openGoogleMapsDirections does the same.
     */
    public void showInMaps() {
        if (location != null) {
            actions.showLocation(location.name, location.latitude, location.longitude);
        }
    }

    public void openGoogleMapsDirections() {
        if (location != null) {
            actions.openDirections(location.name, location.latitude, location.longitude);
        }
    }

    /**
     * Each call starts a fresh query, and its rows come back through onResult.
     */
    public void refresh() {
        load();
    }

    public interface LocationDetailView {

        void setDetails(String details);

        void setAddress(String address);

        void setName(String name);

        void setNote(String note);

        void setCategory(String categoryName, int categoryColor);

    }

}
