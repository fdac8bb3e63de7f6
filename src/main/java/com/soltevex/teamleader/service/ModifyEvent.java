/*
 * Carries an Event between components as a modify-event broadcast: toMessage flattens it into
 * eight string extras, and the intent constructor rebuilds a fresh Event from them in the same
 * order. Dates travel as epoch milliseconds. Disciplines travel as a comma-separated list of ids,
 * so only their ids survive the trip.
 */
package com.soltevex.teamleader.service;

import android.text.TextUtils;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

import java.util.Date;

public class ModifyEvent {

    private Event event;

    public ModifyEvent (Event event) {
        this.event = event;
    }

    /**
     * Index layout: 0 id, 1 start, 2 end, 3 title, 4 location id, 5 notes, 6 time zone, 7
     * discipline ids. A non-numeric value at 0, 1, 2 or 4 throws NumberFormatException.
     */
    public ModifyEvent (BroadcastIntent intent) {
        String[] params = intent.getExtras();

        event = new Event();
        event.eventId = Long.valueOf(params[0]);
        event.startTime = new Date(Long.valueOf(params[1]));
        event.endTime = new Date(Long.valueOf(params[2]));
        event.title = params[3];
        event.locationId = Long.valueOf(params[4]);
        event.notes = params[5];
        event.timeZoneIdentifier = params[6];

        // Must run after event is created, because parsing adds each id to that event's discipline
        // list.
        parseDisciplineIds(params[7]);
    }

    /**
     * Ids 3 and 7 build "3,7," and the trim leaves "3,7". No disciplines give an empty string,
     * which parseDisciplineIds turns back into no entries.
     */
    protected String disciplineIdsToString () {
        StringBuilder sb = new StringBuilder();

        for (Discipline discipline : event.getDisciplines()) {
            sb.append(discipline.disciplineId);
            sb.append(',');
        }

        // remove extra trailing comma
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public Event getEvent () { return event; }

    protected void parseDisciplineIds (String s) {
        if (!TextUtils.isEmpty(s)) {
            String[] chunks = s.split(",");
            for (String chunk : chunks) {
                event.getDisciplines().add(new Discipline(Long.valueOf(chunk), null));
            }
        }
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_MODIFY_EVENT",
                Long.toString(event.eventId),
                Long.toString(event.startTime.getTime()),
                Long.toString(event.endTime.getTime()),
                event.title,
                Long.toString(event.locationId),
                event.notes,
                event.timeZoneIdentifier,
                disciplineIdsToString()
        );
    }
}
