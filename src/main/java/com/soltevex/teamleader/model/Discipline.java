/*
 * Describes a named discipline within a games record. toValues maps it to discipline_* columns,
 * storing the special flag as 1 or 0. Equality and hashing use only disciplineId, so lists of
 * disciplines can be searched or deduplicated by id alone.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class Discipline implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("disciplines");

    public Discipline() {
    }

    /**
     * This form leaves gamesId at 0 and special false until they are set.
     */
    public Discipline(final long id, final String name) {
        this.disciplineId = id;
        this.name = name;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("discipline_id", disciplineId);
        values.put("discipline_name", name);
        values.put("discipline_games_id", gamesId);
        // The special flag is written as the integer 1 or 0.
        values.put("is_special", special ? 1 : 0);
        return values;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (this == object) {
            equal = true;
        } else if (object != null && Discipline.class == object.getClass()) {
            final Discipline that = (Discipline) object;
            // Name, gamesId and the special flag are ignored; two disciplines with the same id are
            // equal.
            equal = this.disciplineId == that.disciplineId;
        }
        return equal;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public int hashCode() {
        // Uses the same high/low XOR fold as Contact, keeping the hash consistent with the id-only
        // equals.
        return (int) (disciplineId ^ (disciplineId >>> 32));
    }

    public long disciplineId;
    public String name;
    public long gamesId;
    public boolean special;
}
