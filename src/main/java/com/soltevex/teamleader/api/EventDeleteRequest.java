/*
 * Deletes an event on the server with an HTTP DELETE. When the reply reports success, the local
 * event row and its discipline rows are removed in one batch.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.EventDiscipline;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;

public class EventDeleteRequest extends JsonApiRequest
{
    private long eventId;
    private ContentGateway client;


    public EventDeleteRequest(final long eventId, final ContentGateway client)
    {
        super("api/events/" + eventId);
        // This must follow the super call, which sets POST.
        setMethod(HttpMethod.DELETE);

        this.eventId = eventId;
        this.client = client;
    }

    @Override
    public void parseBody(final JsonReader reader)
            throws IOException
    {
        // The superclass parse sets the success flag read below. A reply without "success": true
        // leaves local rows untouched.
        super.parseBody(reader);

        if(isSuccessful()) {
            ContentGateway.Batch batch = client.batch();
            // Discipline links are deleted by event id, then the event row itself, and both are
            // committed together.
            batch.deleteWhere(EventDiscipline.contentUri, Selection.equalTo("event_discipline_event_id",
                    Long.toString(eventId)));
            batch.deleteWhere(Event.contentUri, Selection.equalTo("event_id", Long.toString(eventId)));
            batch.commit();
        }
    }
}
