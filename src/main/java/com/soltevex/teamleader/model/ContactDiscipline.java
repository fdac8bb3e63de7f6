/*
 * A link row that joins one contact to one discipline within a games record. The constructor takes
 * all three ids, and toValues writes them unchanged to the contact_discipline_* columns. Nothing
 * here checks whether the ids exist or repeat.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class ContactDiscipline implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("contact_disciplines");

    /**
     * All three parameters are longs, so passing them in the wrong order still compiles and stores
     * the wrong link.
     */
    public ContactDiscipline(final long contactId, final long disciplineId, final long gamesId) {
        this.contactId = contactId;
        this.disciplineId = disciplineId;
        this.gamesId = gamesId;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("contact_discipline_contact_id", contactId);
        values.put("contact_discipline_discipline_id", disciplineId);
        values.put("contact_discipline_games_id", gamesId);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long contactId;
    public long disciplineId;
    public long gamesId;
}
