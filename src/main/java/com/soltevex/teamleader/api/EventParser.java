/*
 * Reads one event JSON object into an Event model. Its nested disciplines array becomes Discipline
 * objects attached to that event. The constructor registers a start callback plus one typed
 * callback per known key, and the inherited reader calls them while reading. Every field callback
 * writes into the event held in the shared field, so the start callback must run before any field
 * of an object is set. Date strings go through one formatter with pattern MM/dd/yyyy HH:mm, and
 * the result is read back through getEvent.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class EventParser extends JsonObjectReader {

    /**
     * The event being filled. It is replaced at each object start, so getEvent returns only the
     * most recently started event.
     */
    private Event event;
    /**
     * The discipline being filled from the current element of the disciplines array. Each element
     * replaces it.
     */
    private Discipline discipline;
    /**
     * One formatter serves all four date keys. A java.text.DateFormat keeps internal state, so one
     * parser instance should not read on several threads at once.
     */
    private DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");

    public EventParser() {
        setupMappings();
    }

    private void setupMappings() {
        // Starts a fresh Event for each object and drops any previous one held in the field.
        setStartListener((reader) -> {
            createEvent(reader);
        });

        putField("eventId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                event.eventId = value;
            }
        });

        putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                // The JSON key gameId fills the model field gamesId.
                event.gamesId = value;
            }
        });

        putField("startTime", new StringField() {
            @Override
            public void setString(String name, String value) {
                // Unparseable text does not throw here, because parseDate substitutes the epoch.
                event.startTime = parseDate(value, "unable to parse event start date");
            }
        });

        putField("endTime", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.endTime = parseDate(value, "unable to parse event end date");
            }
        });

        putField("created", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.created = parseDate(value, "unable to parse event created date");
            }
        });

        putField("updated", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.updated = parseDate(value, "unable to parse event updated date");
            }
        });

        putField("title", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.title = value;
            }
        });

        putField("locationId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                event.locationId = value;
            }
        });

        putField("notes", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.notes = value;
            }
        });

        putField("tzIdentifier", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.timeZoneIdentifier = value;
            }
        });

        putField("tzName", new StringField() {
            @Override
            public void setString(String name, String value) {
                event.timeZoneName = value;
            }
        });

        // Elements of this array are read by a separate plain JsonObjectReader configured below,
        // not by this parser's own callbacks.
        JsonArrayReader disciplinesArrayReader = new JsonArrayReader();
        putArray("disciplines", disciplinesArrayReader);

        JsonObjectReader disciplineReader = new JsonObjectReader();
        disciplinesArrayReader.setElementReader(disciplineReader);

        // Each discipline object creates a new Discipline and appends it to the current event's
        // list at once, so the later field callbacks fill an object already in the list.
        disciplineReader.setStartListener((reader) -> {
            createDiscipline(reader);
        });

        disciplineReader.putField("disciplineId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                discipline.disciplineId = value;
            }
        });

        disciplineReader.putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                discipline.gamesId = value;
            }
        });

        disciplineReader.putField("disciplineName", new StringField() {
            @Override
            public void setString(String name, String value) {
                discipline.name = value;
            }
        });

        disciplineReader.putField("isSpecial", new BooleanField() {
            @Override
            public void setBoolean(String name, boolean value) {
                discipline.special = value;
            }
        });

    }

    private void createEvent(JsonObjectReader reader) {
        this.event = new Event();
    }

    private void createDiscipline(JsonObjectReader reader) {
        discipline = new Discipline();
        // Needs event to be non-null, which holds once the enclosing object's start callback has
        // run.
        event.getDisciplines().add(discipline);
    }

    /**
     * Returns the parsed Date, or new Date(0), the epoch at zero milliseconds, when the text does
     * not match the pattern. An epoch value in a model field can therefore mean the source text
     * did not parse.
     */
    private Date parseDate(String dateString, String warning) {
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Null before any object has started; afterwards the event from the last started object.
     */
    public Event getEvent() {
        return event;
    }
}
