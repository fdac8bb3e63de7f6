/*
 * Loads the distinct location category names for the current team's games and hands them, sorted,
 * to the view; it also supplies the screens used as the list and map tabs. start registers for the
 * location sync broadcast, asks the service to sync locations and loads categories at once. Each
 * later sync broadcast reloads them, and stop removes the registration.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.LocationQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationsPresenter implements BroadcastRegistry.ActionListener {

	interface LocationsView {

		void showCategories(List<String> categories);

	}

	private LocationsView view;
	private GamesManager host;

	private ActionReceiver eventListener = new ActionReceiver() {

		@Override
		public void onReceive(BroadcastIntent intent) {
			loadCategories();
		}

	};

	/**
	 * Queries the locations whose games id matches the current team, through the host's query
	 * provider; the result arrives in the callback.
	 */
	private void loadCategories() {
		BaseQuery<Location> query = new LocationQuery();
		query.setSelection(Selection.equalTo("location_games_id",
				Long.toString(host.getCurrentTeam().gamesId)));
		query.loadAsync(host.getQueryProvider(), new QueryCallback<Location>() {

			@Override
			public void onResult(List<Location> locations) {
				// An empty result publishes nothing, so the view keeps any categories it already
				// shows.
				if (locations.isEmpty()) {
					return;
				}

				List<String> categories = new ArrayList<>();

				// Collect the distinct category names
				for (Location location : locations) {
					if (!categories.contains(location.categoryName)) {
						categories.add(location.categoryName);
					}
				}

				// Duplicates are dropped in order of first appearance and the rest are then
				// sorted; for example, Park, Cafe, Park becomes Cafe, Park.
				Collections.sort(categories);

				publishCategories(categories);
			}

		});
	}

	LocationsPresenter(LocationsView view, GamesManager host) {
		this.host = host;
		this.view = view;
	}

	private void publishCategories(List<String> categories) {
		view.showCategories(categories);
	}

	private void syncLocations() {
		host.startGamesService(new BroadcastIntent(
				"com.soltevex.teamleader.ACTION_SYNC_LOCATIONS"));
	}

	@Override
	public ActionReceiver getActionReceiver() {
		return eventListener;
	}

	Screen listScreen() {
		return new Screen.LocationListScreen();
	}

	Screen mapScreen() {
		return new Screen.LocationMapScreen();
	}

	public void stop() {
		host.unregisterAction(this);
	}

	public void start() {
		host.registerAction("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS", this);
		syncLocations();
		loadCategories();
	}

}
