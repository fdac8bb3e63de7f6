/*
 * Loads the disciplines and events of the current team's games and passes them to an
 * EventListView, optionally limited to one location and one discipline name. register subscribes
 * this presenter to two sync actions, starts the sync service and loads the disciplines. The
 * receiver returned by getActionReceiver reloads the disciplines on every broadcast, and a
 * discipline reload also reloads the events while no filter is set. Admin sessions get disciplines
 * by games id alone; other users get their own disciplines merged with the special disciplines of
 * the games. unregister ends the subscriptions.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.EventQuery;
import com.soltevex.teamleader.query.SpecialDisciplineQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class EventListPresenter implements QueryCallback<Event>, BroadcastRegistry.ActionListener {

    private GamesManager games;
    private EventListView view;
    private long locationId;
    private String disciplineFilter;
    /**
     * Each broadcast reloads the disciplines; through handleDisciplines that also reloads the
     * events, but only while no discipline filter is set.
     */
    private ActionReceiver actionReceiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            loadDisciplines();
        }
    };

    EventListPresenter(long locationId, EventListView view, GamesManager games) {
        this.locationId = locationId;
        this.view = view;
        this.games = games;
    }

    /**
     * Called with the result of the async EventQuery started in loadEvents, and passes the list to
     * the view as it is.
     */
    @Override
    public void onResult(List<Event> events) {
        view.showEvents(events);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return actionReceiver;
    }

    void openNewEvent() {
        games.navigateTo(new Screen.EventEditScreen(0), true);
    }

    /**
     * Events are reloaded only when the name really differs. Null and "" count as different here
     * even though loadEvents treats both as no filter, so switching between them still reloads.
     */
    void setDisciplineFilter(String disciplineName) {
        if (isFilterChanged(disciplineName)) {
            this.disciplineFilter = disciplineName;
            loadEvents();
        }
    }

    /**
     * Null-safe comparison. Current null, new "Relay" gives true; both null gives false; current
     * "Relay", new "Relay" gives false; current "Relay", new null gives true.
     */
    private boolean isFilterChanged(String disciplineName) {
        if (disciplineName != null) {
            return !disciplineName.equals(disciplineFilter);
        } else {
            return disciplineFilter != null;
        }
    }

    void openEvent(Event event) {
        games.navigateTo(new Screen.EventDetailScreen(event.eventId), true);
    }

    /**
     * The actions are registered before the sync is started, so the listener is already in place
     * when sync broadcasts arrive.
     */
    public void register() {
        games.registerAction("com.soltevex.teamleader.ACTION_SYNC_EVENTS", this);
        games.registerAction("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS", this);
        requestSync();
        loadDisciplines();
    }

    public GamesManager getGames() {
        return games;
    }

    public void unregister() {
        games.unregisterAction(this);
    }

    private boolean hasLocation() {
        // Zero or a negative id means no fixed location, as for the schedule of all events.
        return locationId > 0;
    }

    private void onDisciplinesLoaded(List<Discipline> disciplines) {
        handleDisciplines(disciplines);
    }

    /**
     * Both discipline paths end here. A set filter is kept, so a reload after a sync refreshes
     * only the discipline list and leaves the shown events as they are.
     */
    private void handleDisciplines(List<Discipline> disciplines) {
        view.showDisciplines(disciplines);
        if (disciplineFilter == null) {
            //keep the current filter the same, otherwise load all events
            loadEvents();
        }
    }

    /**
     * Admin sessions select every discipline whose discipline_games_id matches the current games.
     * Other users go through addSpecialDisciplines before anything is shown.
     */
    private void loadDisciplines() {
        if (games.getSession().hasAdminAccess()) {
            long gamesId = games.getCurrentTeam().gamesId;
            DisciplineQuery query = new DisciplineQuery();
            query.setSelection(Selection.equalTo("discipline_games_id", Long.toString(gamesId)));
            query.loadAsync(games.getQueryProvider(), this::onDisciplinesLoaded);
        } else {
            //regular user see all disciplines and all special disciplines
            long accountId = games.getAccountId();
            long gamesId = games.getCurrentTeam().gamesId;
            DisciplineQuery query = new DisciplineQuery(accountId, gamesId, false);
            query.loadAsync(games.getQueryProvider(), disciplines -> addSpecialDisciplines(gamesId, disciplines));
        }


    }

    /**
     * Runs inside the async callback and loads the special disciplines synchronously there.
     * Duplicates are skipped with contains, which relies on Discipline.equals. The incoming list
     * is changed in place, so it must be modifiable.
     */
    private void addSpecialDisciplines(long gamesId, List<Discipline> disciplines) {
        SpecialDisciplineQuery specialDisciplinesQuery = new SpecialDisciplineQuery(gamesId);
        List<Discipline> specialDisciplines = specialDisciplinesQuery.load(games.getQueryProvider());
        for (Discipline specialDiscipline : specialDisciplines) {
            if (!disciplines.contains(specialDiscipline)) {
                disciplines.add(specialDiscipline);
            }
        }
        handleDisciplines(disciplines);
    }

    /**
     * With gamesId 7, filter "Relay" and locationId 3 the selection is event_games_id = 7 AND
     * discipline_name = Relay AND event_location_id = 3. An empty or null filter, or a locationId
     * of 0 or less, drops that term.
     */
    private void loadEvents() {
        EventQuery query = new EventQuery();
        Selection selection = Selection.equalTo("event_games_id", Long.toString(games.getCurrentTeam().gamesId));

        if (!TextUtils.isEmpty(disciplineFilter)) {
            selection = Selection.and(selection, Selection.equalTo("discipline_name", disciplineFilter));
        }
        if (hasLocation()) {
            selection = Selection.and(selection, Selection.equalTo("event_location_id", Long.toString(locationId)));
        }
        query.setSelection(selection);
        query.loadAsync(games.getQueryProvider(), this);
    }

    /**
     * Locations are synced only when the list is not tied to one location.
     */
    private void requestSync() {
        games.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_EVENTS"));
        if (!hasLocation()) {
            games.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS"));
        }
    }

    public interface EventListView {
        void showEvents(List<Event> events);

        void showDisciplines(List<Discipline> disciplines);
    }

}
