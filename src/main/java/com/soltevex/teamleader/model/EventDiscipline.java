/*
 * A link row that joins one event to one discipline within a games record. The constructor takes
 * all three ids, and toValues writes them unchanged to the event_discipline_* columns. Nothing
 * here checks whether the ids exist or repeat.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class EventDiscipline implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("event_disciplines");

    /**
     * All three parameters are longs, so swapping them still compiles and stores a wrong link.
     */
    public EventDiscipline(final long eventId, final long disciplineId, final long gamesId) {
        this.eventId = eventId;
        this.disciplineId = disciplineId;
        this.gamesId = gamesId;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("event_discipline_event_id", eventId);
        values.put("event_discipline_discipline_id", disciplineId);
        values.put("event_discipline_games_id", gamesId);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long eventId;
    public long disciplineId;
    public long gamesId;
}
