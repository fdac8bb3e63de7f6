/*
 * Carries an event id through a BroadcastIntent: the public constructor and toMessage build the
 * request, and the package-private constructor reads it back in GamesService, which turns it into
 * an EventDeleteRequest.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

/**
 * Asks for one event to be deleted; it carries only the event id.
 */
public class DeleteEvent {

    private long eventId;

    public DeleteEvent (long eventId) {
        this.eventId = eventId;
    }

    /**
     * Extra 0 is the event id in decimal.
     */
    DeleteEvent (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        // Long.parseLong throws NumberFormatException when the extra is missing or isn't a number.
        eventId = Long.parseLong(params[0]);
    }

    public long getEventId () {
        return eventId;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_DELETE_EVENT",
                Long.toString(eventId));
    }
}
