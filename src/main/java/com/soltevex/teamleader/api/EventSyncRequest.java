/*
 * Turns an events response into stored rows for the session's game. parseBody reads with a new
 * EventsReader for each response. When that reader is loaded, storeEvents queues deletes for the
 * game's events and event-discipline links, inserts each event with one link row per discipline,
 * then adds the distinct disciplines and commits once. Each link row takes its games id from the
 * event as returned, while the deletes use the session's game id.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.EventDiscipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the event list and replaces this game's stored events and event-discipline links with
 * what the server returns.
 */
public class EventSyncRequest extends SimpleRequest {

    private ContentGateway client;
    private SessionStore session;

    public EventSyncRequest(ContentGateway client, SessionStore session) {
        super("https://api.example/app/api/events");
        this.client = client;
        this.session = session;
    }

    /**
     * The deletes are queued before the inserts in the same batch, so the result replaces the
     * game's rows instead of adding to them.
     */
    private void storeEvents(EventsReader eventsParser) {

        ContentGateway.Batch batch = client.batch();

        // Long.toString gives the plain decimal id, so 7 becomes "7", which is matched as text.
        String gamesId = Long.toString(session.getGameId());
        // Both deletes are scoped to the session's game id, so rows of other games stay.
        batch.deleteWhere(Event.contentUri, Selection.equalTo("event_games_id", gamesId));
        batch.deleteWhere(EventDiscipline.contentUri, Selection.equalTo("event_discipline_games_id", gamesId));

        // Each discipline is collected once across all events. contains() relies on
        // Discipline.equals, so a duplicate is whatever equals treats as equal.
        List<Discipline> disciplines = new ArrayList<>();

        for (final Event event : eventsParser.getEvents()) {
            batch.insert(event);
            for (final Discipline discipline : event.getDisciplines()) {
                if (!disciplines.contains(discipline)) {
                    disciplines.add(discipline);
                }
                // One link row per event/discipline pair, even when the discipline itself was
                // already collected.
                batch.insert(new EventDiscipline(event.eventId, discipline.disciplineId,
                        event.gamesId));
            }
        }

        // Queued last, in first-seen order. No delete for the discipline table is part of this
        // batch.
        batch.insertAll(disciplines);
        // Only the commit applies the queued operations.
        batch.commit();

    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }

    @Override
    public boolean isSuccessful() {
        // Always true, regardless of what was read or stored.
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        // A fresh reader each time, so events from an earlier response never carry into this one.
        EventsReader eventsParser = new EventsReader();
        eventsParser.readObject(reader);
        // If the reader reports nothing loaded, the stored rows are left untouched.
        if (eventsParser.isLoaded()) {
            storeEvents(eventsParser);
        }
    }
}
