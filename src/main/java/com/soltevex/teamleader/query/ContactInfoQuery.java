/*
 * Loads every contact from the Contact content URI with no filter and turns each row into a
 * Contact, reading the columns strictly in the order the constructor sets.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.network.query.BaseQuery;

public class ContactInfoQuery extends BaseQuery<Contact> {

    public ContactInfoQuery() {
        super(Contact.contentUri);
        setColumns(new String[]{"contact_id", "first_name", "last_name", "title", "phone", "phone_alt", "email",
                "role", "discipline_admin", "all_disciplines", "is_transportation_manager"});
    }

    @Override
    public Contact readRow(Cursor cursor) {
        Contact contact = new Contact();
        // The field index follows the setColumns array, so adding or reordering a column there
        // means changing these reads to match.
        int field = 0;
        contact.contactId = cursor.getLong(field++);
        contact.firstName = cursor.getString(field++);
        contact.lastName = cursor.getString(field++);
        contact.title = cursor.getString(field++);
        contact.phone = cursor.getString(field++);
        contact.altPhone = cursor.getString(field++);
        contact.email = cursor.getString(field++);
        contact.role = cursor.getString(field++);
        // The three flag columns are stored as integers, and only a value of exactly 1 becomes
        // true; any other value maps to false.
        contact.disciplineAdmin = 1 == cursor.getInt(field++);
        contact.allDisciplines = 1 == cursor.getInt(field++);
        contact.transportationManager = 1 == cursor.getInt(field++);
        return contact;
    }

}
