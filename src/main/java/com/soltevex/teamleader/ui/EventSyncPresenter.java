/*
 * Drives a create-or-edit event screen: it holds one Event being edited, pushes it to
 * EventSyncView after each change, and sends save and delete commands to a background service
 * through GamesManager. start registers three broadcast actions, requests a location sync, loads
 * disciplines and locations, and then either loads the stored event (positive id) or fills in a
 * default slot tomorrow from 10:00 to 11:00. Service results come back as broadcasts to the
 * receiver, which reloads locations after a sync and turns modify and delete results into view
 * feedback and screen dismissal. pickingStart records which end of the event the next
 * setPickedTime changes, and unregister stops the broadcasts.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.EventQuery;
import com.soltevex.teamleader.query.LocationQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.DeleteEvent;
import com.soltevex.teamleader.service.ModifyEvent;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EventSyncPresenter implements BroadcastRegistry.ActionListener {

    /**
     * Set by beginStartPick, and cleared by beginEndPick or when setPickedTime consumes it, so a
     * pick defaults to the end time.
     */
    private boolean pickingStart;

    private ActionReceiver receiver = new ActionReceiver() {
        @Override
        public void onReceive(final BroadcastIntent action) {

            // Actions not listed here are ignored. Modify and delete results are both read through
            // CommandResult.
            switch (action.getAction()) {
                case "com.soltevex.teamleader.ACTION_SYNC_LOCATIONS":
                    loadLocations();
                    break;
                case "com.soltevex.teamleader.ACTION_MODIFY_EVENT":
                    handleModifyResponse(new CommandResult(action));
                    break;
                case "com.soltevex.teamleader.ACTION_DELETE_EVENT":
                    handleDeleteResponse(new CommandResult(action));
                    break;
                default:
                    break;
            }
        }
    };

    public interface EventSyncView {

        void showDatePicker(int year, int month, int day);

        void showTimePicker(int hourOfDay, int minute);

        void hideProgress();

        void showProgress();

        void showError();

        void showLocationList(List<Location> locations);

        void showDisciplineList(List<Discipline> disciplines);

        void showEvent(Event event);

        void showEditFailure();

        void showEditSuccess();

        void showDeleteProgress();

        void showDeleteFailure();

        void showDeleteSuccess();

    }

    private EventSyncView view;

    private GamesManager session;

    private Event event;

    /**
     * Starts from a blank Event that carries only the id and the current team's gamesId. An id
     * above zero makes start load the stored event. getCurrentTeam() must not be null here.
     */
    EventSyncPresenter(long eventId, EventSyncView view, GamesManager session) {
        this.event = new Event();
        this.event.eventId = eventId;
        this.event.gamesId = session.getCurrentTeam().gamesId;
        this.view = view;
        this.session = session;
    }


    private void registerActions() {

        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_MODIFY_EVENT", this);
        session.registerAction("com.soltevex.teamleader.ACTION_DELETE_EVENT", this);
    }

    /**
     * Keeps the time of day from date and replaces year, month and day in the device's default
     * zone. month is zero-based, as in Calendar, so 0 means January.
     */
    private Date withDate(final Date date, final int year, final int month, final int dayOfMonth) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    private void showStartDatePicker() {
        Calendar calendar = GregorianCalendar.getInstance();
        // Uses the default zone and passes the zero-based Calendar month to the picker unchanged.
        calendar.setTime(event.startTime);
        view.showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void showTimePicker(final Date date) {
        Calendar calendar = GregorianCalendar.getInstance();
        // The picker shows hours in the event's zone, which matches the zone setPickedTime uses to
        // write them back.
        calendar.setTimeZone(event.getTimeZone(session));
        calendar.setTime(date);
        view.showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private void dispatchSyncLocations() {
        session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS"));
    }

    /**
     * Returns tomorrow at hour:00 in the event's zone. Seconds and milliseconds carry over from
     * the current time, so hour 10 gives tomorrow 10:00 plus the current seconds.
     */
    private Date defaultTime(final int hour) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(event.getTimeZone(session));
        calendar.setTime(new Date());   // today
        calendar.add(Calendar.DAY_OF_MONTH, 1); // tomorrow
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }

    private void showDisciplines(List<Discipline> disciplines) {
        view.showDisciplineList(disciplines);
    }

    private void loadFirstEvent(List<Event> events) {

        // An empty result leaves the blank event in place and the view untouched.
        if (events.isEmpty()) {
            return;
        }
        // Replaces the whole event object, so edits made before the load finished are dropped.
        event = events.get(0);
        view.showEvent(event);
    }

    private void showLocations(final List<Location> locations) {
        view.showLocationList(locations);
    }

    /**
     * A team admin gets every discipline of the current team, queried asynchronously. Otherwise the
     * session's own admin disciplines are shown right away.
     */
    private void loadDisciplines() {
        if (session.getSession().hasAdminAccess()) {
            BaseQuery<Discipline> disciplines = new DisciplineQuery();
            disciplines.setSelection(Selection.equalTo("discipline_games_id",
                    Long.toString(session.getCurrentTeam().gamesId)));
            disciplines.loadAsync(session.getQueryProvider(), (List<Discipline> d) -> showDisciplines(d));
        } else {
            view.showDisciplineList(session.getSession().getAdminDisciplines());
        }
    }

    private void loadEvent() {

        EventQuery eventQuery = new EventQuery(event.eventId);
        eventQuery.loadAsync(session.getQueryProvider(), (List<Event> events) -> loadFirstEvent(events));
    }


    private void loadLocations() {
        BaseQuery<Location> locationQuery = new LocationQuery();
        // Only locations of the current team's games are queried.
        locationQuery.setSelection(Selection.equalTo("location_games_id",
                Long.toString(session.getCurrentTeam().gamesId)));

        locationQuery.loadAsync(session.getQueryProvider(),
                (List<Location> locations) -> showLocations(locations));
    }



    /**
     * The progress indicator is hidden for every outcome. On success, dismissScreen is called
     * twice in a row. A failure the server answered shows the delete failure instead of an error.
     */
    private void handleDeleteResponse(final CommandResult delete) {

        view.hideProgress();
        if (delete.isSuccess()) {
            view.showDeleteSuccess();
            session.dismissScreen();
            session.dismissScreen();
        } else {
            if (delete.hasResponse()) {
                view.showDeleteFailure();
            } else {
                view.showError();
            }
        }
    }

    /**
     * On success, only one dismissScreen call is made. A failure the server answered shows the
     * edit failure instead of an error.
     */
    private void handleModifyResponse(final CommandResult response) {

        view.hideProgress();
        if (response.isSuccess()) {
            view.showEditSuccess();
            session.dismissScreen();
        } else {
            if (response.hasResponse()) {
                view.showEditFailure();
            } else {
                view.showError();
            }
        }
    }

    void setNote(final String note) {
        event.notes = note;
    }

    void beginStartPick() {
        pickingStart = true;
        showTimePicker(event.startTime);
    }

    /**
     * Both ends take their date from startTime, so the end always lands on the start's day. For
     * example, picking 11:30 for the end of an event starting at 10:00 sets the end to 11:30 that
     * same day.
     */
    void setPickedTime(final int hourOfDay, final int minute) {

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(event.getTimeZone(session));
        calendar.setTime(event.startTime);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        if (pickingStart) {
            pickingStart = false;
            event.startTime = calendar.getTime();
        } else {
            event.endTime = calendar.getTime();
        }

        view.showEvent(event);
    }

    void setName(final String name) {
        event.title = name;
    }

    public void start() {

        registerActions();
        dispatchSyncLocations();

        loadDisciplines();
        loadLocations();

        // An id of zero or below means a new event, which gets local defaults instead of a query.
        if (event.eventId > 0) {
            loadEvent();
        } else {
            event.startTime = defaultTime(10);
            event.endTime = defaultTime(11);
            view.showEvent(event);
        }
    }

    /**
     * The result arrives later as an ACTION_MODIFY_EVENT broadcast, which handleModifyResponse
     * uses to hide the progress shown here.
     */
    void saveEvent() {

        ModifyEvent modify = new ModifyEvent(event);
        session.startGamesService(modify.toMessage());
        view.showProgress();
    }

    boolean canEdit() {
        return session.getSession().isAdmin();
    }

    void beginEndPick() {
        pickingStart = false;
        showTimePicker(event.endTime);
    }

    /**
     * The event list shows the location's name as the row's detail text.
     */
    void applyLocation(final Location location) {
        event.locationId = location.locationId;
        event.locationName = location.name;
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return receiver;
    }

    DateFormat createTimeFormat() {
        return event.getTimeFormat(session);
    }

    /**
     * An end equal to the start still counts as complete. Both times must be set, which start
     * guarantees for new events.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(event.title) && !event.endTime.before(event.startTime);
    }

    void pickDate() {
        showStartDatePicker();
    }

    /**
     * Applies the same calendar date to both ends while each keeps its own time of day.
     */
    void setDate(final int year, final int month, final int dayOfMonth) {
        event.startTime = withDate(event.startTime, year, month, dayOfMonth);
        event.endTime = withDate(event.endTime, year, month, dayOfMonth);
        view.showEvent(event);
    }

    void deleteEvent() {

        // The delete progress is shown as soon as the request is dispatched, not when it completes.
        DeleteEvent command = new DeleteEvent(event.eventId);
        session.startGamesService(command.toMessage());
        view.showDeleteProgress();
    }

    public void unregister() {
        session.unregisterAction(this);
    }

    /**
     * Removal depends on Discipline's equality, as does the duplicate check in addDiscipline.
     */
    void removeDiscipline(final Discipline discipline) {
        event.getDisciplines().remove(discipline);
        view.showEvent(event);
    }

    void addDiscipline(final Discipline discipline) {

        // The contains check keeps duplicates out, and the view is refreshed only when something
        // was added.
        if (!event.getDisciplines().contains(discipline)) {
            event.getDisciplines().add(discipline);
            view.showEvent(event);
        }
    }
}
