/*
 * Represents a contact within one games record and writes it to columns, storing each boolean flag
 * as 1 or 0. equals and hashCode depend only on contactId, so two contacts with the same id but
 * different names are equal and land in the same hash bucket. The discipline list is kept in
 * memory, returned by reference, and not written by toValues.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("contacts");

    public Contact() {
        // The list starts empty, so getDisciplines never returns null for a new contact.
        disciplines = new ArrayList<>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("contact_games_id", gamesId);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("title", title);
        values.put("phone", phone);
        values.put("phone_alt", altPhone);
        values.put("email", email);
        values.put("role", role);
        // Each boolean is written as the integer 1 or 0 rather than as a Boolean value.
        values.put("discipline_admin", disciplineAdmin ? 1 : 0);
        values.put("all_disciplines", allDisciplines ? 1 : 0);
        values.put("is_transportation_manager", transportationManager ? 1 : 0);
        return values;
    }

    /**
     * Returns the live list, so a caller who adds to it changes this contact's disciplines
     * directly.
     */
    public List<Discipline> getDisciplines() {
        return this.disciplines;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (this == object) {
            equal = true;
        } else if (object != null && Contact.class == object.getClass()) {
            final Contact that = (Contact) object;
            // Only the id is compared; name, role and flags are ignored.
            equal = this.contactId == that.contactId;
        }
        return equal;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing the high half onto the low half. For example,
        // id 5 hashes to 5, and contacts that are equal always hash alike.
        return (int) (contactId ^ (contactId >>> 32));
    }

    @Override
    public String toString() {
        // A missing name prints as "null". For example, first name "Sam" with no last name gives
        // "Sam null".
        return firstName + " " + lastName;
    }

    public long contactId;
    public long gamesId;
    public String firstName;
    public String lastName;
    public String title;
    public String phone;
    public String altPhone;
    public String email;
    public String role;
    public boolean disciplineAdmin;
    public boolean allDisciplines;
    private List<Discipline> disciplines;
    public boolean transportationManager;
}
