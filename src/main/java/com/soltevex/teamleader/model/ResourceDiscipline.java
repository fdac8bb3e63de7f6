/*
 * A link row that joins one resource to one discipline within a games record. The constructor
 * takes all three ids, and toValues writes them unchanged to the resource_discipline_* columns.
 * Nothing here checks whether the ids exist or repeat.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class ResourceDiscipline implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("resource_disciplines");

    /**
     * All three parameters are longs, so passing them in the wrong order still compiles and stores
     * a wrong link.
     */
    public ResourceDiscipline(final long resourceId, final long disciplineId, final long gamesId) {
        this.resourceId = resourceId;
        this.disciplineId = disciplineId;
        this.gamesId = gamesId;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("resource_discipline_resource_id", resourceId);
        values.put("resource_discipline_discipline_id", disciplineId);
        values.put("resource_discipline_games_id", gamesId);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long resourceId;
    public long disciplineId;
    public long gamesId;
}
