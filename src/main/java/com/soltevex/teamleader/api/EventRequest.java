/*
 * Creates or updates an event on the server and mirrors the result into local storage. The
 * constructor chooses the URL and method from the event id and builds the JSON body up front.
 * defineParser writes the eventId from the reply back into the same Event. parseBody then, on
 * success, replaces that event's stored discipline links in one batch. The Event passed in is
 * therefore changed by the response.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.EventDiscipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends JsonApiRequest {
    private ContentGateway client;
    private Event event;

    public EventRequest(Event event, ContentGateway client) {
        super("api/events");
        // An id above 0 means an existing event. For example, eventId 42 appends "/42" to the URL
        // and switches to PUT. Otherwise the default method and URL are kept.
        if (event.eventId > 0) {
            setMethod(ApiRequest.HttpMethod.PUT);
            setUrl(getUrl() + "/" + event.eventId);
        }
        this.event = event;
        this.client = client;
        // Start and end times are written in UTC as month/day/year with 24-hour time; tzIdentifier
        // is sent separately in the body.
        DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");
        try {
            JSONObject eventJson = new JSONObject()
                .put("eventId", event.eventId)
                .put("startTime", dateFormat.format(event.startTime))
                .put("endTime", dateFormat.format(event.endTime))
                .put("tzIdentifier", event.timeZoneIdentifier)
                .put("title", event.title)
                .put("notes", event.notes);

            // Each discipline sends only its disciplineId; an event with no disciplines still
            // sends an empty array.
            JSONArray disciplines = new JSONArray();
            for (Discipline discipline : event.getDisciplines()) {
                JSONObject disciplineJson = new JSONObject();
                disciplineJson.put("disciplineId", discipline.disciplineId);
                disciplines.put(disciplineJson);
            }
            eventJson.put("disciplines", disciplines);

            // The location object is left out entirely when locationId is 0 or below.
            if (event.locationId > 0) {
                JSONObject location = new JSONObject();
                location.put("locationId", event.locationId);
                eventJson.put("location", location);
            }
            setBody(eventJson);
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and setBody is skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected JsonObjectReader defineParser() {
        JsonObjectReader reader = super.defineParser();
            // The eventId from the reply is written into the Event passed in; parseBody reads
            // event.eventId afterwards to key the stored event and its links.
            reader.putField("eventId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                event.eventId = value;
            }
        });
        return reader;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        super.parseBody(reader);
        // Nothing is written locally unless the reply counts as successful.
        if (isSuccessful()) {
            ContentGateway.Batch batch = client.batch();
            // The old links for this event are deleted before the event and its new links are
            // inserted in the same batch, so a discipline dropped in the edit does not linger;
            // commit applies the batch.
            batch.deleteWhere(EventDiscipline.contentUri, Selection.equalTo(
                "event_discipline_event_id", Long.toString(event.eventId)));
            batch.insert(event);
            for (Discipline discipline : event.getDisciplines()) {
                batch.insert(new EventDiscipline(event.eventId, discipline.disciplineId, event.gamesId));
            }
            batch.commit();
        }
    }
}
