/*
 * A link row that joins one location to one discipline within a games record. The constructor
 * takes all three ids, and toValues writes them unchanged to the location_discipline_* columns.
 * Nothing here checks whether the ids exist or repeat.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class LocationDiscipline implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("location_disciplines");

    /**
     * All three parameters are longs, so swapping them still compiles and stores a wrong link.
     */
    public LocationDiscipline(final long locationId, final long disciplineId, final long gamesId) {
        this.locationId = locationId;
        this.disciplineId = disciplineId;
        this.gamesId = gamesId;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("location_discipline_location_id", locationId);
        values.put("location_discipline_discipline_id", disciplineId);
        values.put("location_discipline_games_id", gamesId);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long locationId;
    public long disciplineId;
    public long gamesId;
}
