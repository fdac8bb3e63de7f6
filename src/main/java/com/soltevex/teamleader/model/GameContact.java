/*
 * A named phone contact for a games record with a free-form type string, written to game_contact_*
 * columns. equals and hashCode use only gameContactId. toString returns the bare name, so any list
 * that displays items through toString shows the name.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class GameContact implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("game_contacts");

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("game_contact_id", gameContactId);
        values.put("game_contact_games_id", gamesId);
        values.put("game_contact_name", name);
        values.put("game_contact_phone_number", phoneNumber);
        values.put("game_contact_type", type);
        return values;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (this == object) {
            equal = true;
        } else if (object != null && GameContact.class == object.getClass()) {
            final GameContact that = (GameContact) object;
            // Name, phone number and type are ignored; two entries with the same id are equal.
            equal = this.gameContactId == that.gameContactId;
        }
        return equal;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way as Contact and Discipline, so equal ids
        // hash alike.
        return (int) (gameContactId ^ (gameContactId>>> 32));
    }

    @Override
    public String toString() {
        // Returns null when no name is set, whereas Contact.toString would print "null null".
        return name;
    }

    public long gameContactId;
    public long gamesId;
    public String name;
    public String phoneNumber;
    public String type;
}
