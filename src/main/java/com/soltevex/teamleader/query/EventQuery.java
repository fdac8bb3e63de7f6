/*
 * Loads events from the games provider's events table, sorted by start time, and can be narrowed
 * to a single event id. Each row pairs one event with one discipline, so readList folds rows with
 * the same event id into one Event and adds each row's discipline to it. Columns are read by
 * position, so readList depends on the order given to setColumns.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventQuery extends BaseQuery<Event> {

    private static final Uri contentUri = GamesContentProvider.gamesUri(Tables.EVENTS);

    public EventQuery() {
        super(contentUri);
        addOrder("event_start_time", true);
        setColumns(
                new String[]{"event_id", "event_games_id", "event_start_time", "event_end_time", "event_created",
                        "event_updated", "event_title", "event_location_id", "event_notes", "event_time_zone_name",
                        "event_time_zone_identifier", "location_name", "location_color", "discipline_id",
                        "discipline_name"});
    }

    public EventQuery(long eventId) {
        this();
        setSelection(Selection.equalTo("event_id", Long.toString(eventId)));
    }

    @Override
    public List<Event> readList(Cursor cursor) {
        List<Event> result = new ArrayList<Event>();
        // A null cursor yields an empty list, and so does an empty cursor, which is still closed.
        if ( null != cursor ) {
            if ( cursor.moveToFirst()) {
                do {

                    int field = 0;

                    // Events:
                    Event event = null;
                    // Existing events are found by a linear scan of the result list, so rows for
                    // the same event need not be adjacent.
                    long eventId = cursor.getLong(field++);
                    for ( Event e : result ) {
                        if ( e.eventId == eventId ) {
                            event = e;
                            break;
                        }
                    }
                    if ( null == event ) {
                        event = new Event();
                        event.eventId = eventId;
                        event.gamesId = cursor.getLong(field++);
                        // Times are stored as longs and passed to Date as epoch milliseconds.
                        event.startTime = new Date(cursor.getLong(field++));
                        event.endTime = new Date(cursor.getLong(field++));
                        event.created = new Date(cursor.getLong(field++));
                        event.updated = new Date(cursor.getLong(field++));
                        event.title = cursor.getString(field++);
                        event.locationId = cursor.getLong(field++);
                        event.notes = cursor.getString(field++);
                        event.timeZoneName = cursor.getString(field++);
                        event.timeZoneIdentifier = cursor.getString(field++);
                        event.locationName = cursor.getString(field++);
                        event.locationColor = cursor.getString(field++);
                        result.add(event);
                    } else {
                        // Skips the twelve event columns from event_games_id to location_color, so
                        // the index reaches discipline_id.
                        field += 12;
                    }

                    // Disciplines:
                    Discipline discipline = new Discipline();
                    discipline.disciplineId = cursor.getLong(field++);
                    discipline.name = cursor.getString(field++);
                    // A discipline id of zero or less counts as no discipline, so an event without
                    // any keeps an empty list instead of a blank entry. For example, rows (event
                    // 8, discipline 2) and (event 8, discipline 0) yield one Event with one
                    // discipline.
                    if ( discipline.disciplineId > 0 ) {
                        event.getDisciplines().add(discipline);
                    }

                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public Event readRow(Cursor cursor) {
        return new Event();
    }

}
