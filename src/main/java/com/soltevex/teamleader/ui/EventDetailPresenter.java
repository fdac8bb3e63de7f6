/*
 * Loads one event asynchronously and turns it into display strings for an EventDetailView. load
 * hides the edit control and runs an EventQuery with this presenter as the callback. onResult
 * keeps the first returned event and formats the title, disciplines, location, notes and a
 * date/time range, then shows or hides edit based on canEdit. The stored event is shared state:
 * canEdit returns false and openLocation does nothing while it is null, and navigation goes
 * through the GamesManager session.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.query.EventQuery;
import com.soltevex.teamleader.network.query.QueryCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventDetailPresenter implements QueryCallback<Event> {
    private long eventId;
    private EventDetailView view;
    private GamesManager session;
    /**
     * Null until onResult receives a non-empty list.
     */
    private Event event;

    EventDetailPresenter(long eventId, EventDetailView view, GamesManager session) {
        this.eventId = eventId;
        this.view = view;
        this.session = session;
    }

    /**
     * Puts one name per line; for example, "Track" and "Swim" give "Track\nSwim" once the trailing
     * newline is removed, and no disciplines give an empty string.
     */
    private String buildDisciplinesText(Event event) {
        StringBuilder disciplineNames = new StringBuilder();
        for (Discipline discipline : event.getDisciplines()) {
            disciplineNames.append(discipline.name);
            disciplineNames.append('\n');
        }
        // Drops the final newline; the length check keeps an empty builder from being touched.
        if (disciplineNames.length() > 0) {
            disciplineNames.deleteCharAt(disciplineNames.length() - 1);
        }
        return disciplineNames.toString();
    }

    /**
     * True when every discipline of the event is in the session's admin list, and also true for an
     * event with no disciplines; List.contains relies on Discipline equality.
     */
    private boolean hasAllDisciplines(Event event) {
        List<Discipline> disciplines = session.getSession().getAdminDisciplines();
        for (Discipline discipline : event.getDisciplines()) {
            if (!disciplines.contains(discipline)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResult(List<Event> result) {
        // An empty result leaves the previous event and the view unchanged.
        if (result.isEmpty()) {
            return;
        }
        event = result.get(0);

        DateFormat timeFormat = event.getTimeFormat(session);

        // Day name, month name and day in the device locale, such as "Saturday, June 7", shown in
        // the event's time zone so the date agrees with the times.
        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        dateFormat.setTimeZone(event.getTimeZone(session));

        view.showTitle(event.title);
        view.showDisciplines(buildDisciplinesText(event));
        view.showLocation(event.locationName);

        view.showNotes(event.notes);

        String date = dateFormat.format(event.startTime);
        String start = timeFormat.format(event.startTime);
        String end = timeFormat.format(event.endTime);
        // Builds two lines; for example, "Saturday, June 7\n10:00 - 12:00 " followed by the
        // event's display time zone name.
        String formattedDate = date
                + "\n" + start
                + " - " + end +
                " " + event.getDisplayTimeZoneName(session);

        view.showTime(formattedDate);
        if (canEdit()) {
            view.showEditButton();
        } else {
            view.hideEditButton();
        }
    }

    /**
     * openEditor needs onResult to have set event first (edit stays hidden until then);
     * openLocation does nothing before then.
     */
    void openEditor() {
        session.navigateTo(new Screen.EventEditScreen(event.eventId), true);
    }

    void openLocation() {
        if (event != null) {
            session.navigateTo(new Screen.OpenLocationDetail(event.locationId), true);
        }
    }

    public void load() {
        view.hideEditButton();
        new EventQuery(eventId).loadAsync(session.getQueryProvider(), this);
    }

    /**
     * Edit is allowed for an admin who holds all of the event's disciplines, for any user with
     * admin access, or for anyone when the event has no disciplines; before an event is loaded the
     * answer is false.
     */
    boolean canEdit() {
        if (event != null) {
            if ((session.getSession().isAdmin() && hasAllDisciplines(event)) || session.getSession().hasAdminAccess()) {
                return true;
            } else return event != null && event.getDisciplines().isEmpty();
        }
        return false;
    }

    /**
     * Callbacks driven by the presenter; implementations receive strings that are already
     * formatted for display.
     */
    public interface EventDetailView {
        void showLocation(String text);

        void showEditButton();

        void showDisciplines(String text);

        void hideEditButton();

        void showNotes(String notes);

        void showTitle(String name);

        void showTime(String s);
    }
}
