/*
 * Searches contacts in the games provider's contacts table, filtered by games id, discipline name
 * and a free-text name search, and sorted by last name and then first name. Each row pairs one
 * contact with one discipline, so readList folds rows that share a contact id into one Contact
 * whose discipline list collects every row's discipline. The constructors only build the
 * selection, the order and the column list, and readList then reads the columns by position in
 * that same order.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery extends BaseQuery<Contact> {

    private static final Uri contentUri = GamesContentProvider.gamesUri(Tables.CONTACTS);

    public ContactQuery(long gamesId) {
        this(null, gamesId, null);
    }

    /**
     * Narrows the query to one contact, replacing rather than extending the delegated games
     * filter, so the games conditions are rebuilt here. For example, contactId 7 with gamesId 3
     * gives contact_id = 7 AND contact_games_id = 3 AND discipline_games_id = 3, while gamesId 0
     * gives only contact_id = 7.
     */
    public ContactQuery(long contactId, long gamesId) {
        this(null, gamesId, null);
        Selection base = Selection.equalTo("contact_id", Long.toString(contactId));
        setSelection( gamesId > 0 ?
                Selection.and(
                        base,
                        Selection.equalTo("contact_games_id", Long.toString(gamesId)),
                        Selection.equalTo("discipline_games_id", Long.toString(gamesId))
                )
                : base
        );
    }

    public ContactQuery(String disciplineName, long gamesId, String nameSearch) {
        super(contentUri);

        Selection byDiscipline = null;
        Selection byGameId = null;
        Selection byName = null;
        Selection selection = null;

        // A games id of zero or less adds no games filter; otherwise both the contact's games id
        // and the discipline's games id must match.
        if ( gamesId > 0 ) {
            byGameId = Selection.and(
                    Selection.equalTo("contact_games_id", Long.toString(gamesId) ),
                    Selection.equalTo("discipline_games_id", Long.toString(gamesId) )
            );
            selection = byGameId;
        }

        if ( null != disciplineName ) {
            byDiscipline = Selection.equalTo("discipline_name", disciplineName);
            // Each filter is ANDed onto whatever has been built so far; if every argument is
            // absent, selection stays null and null is passed to setSelection.
            selection =  null == selection ? byDiscipline : Selection.and(selection, byDiscipline);
        }

        if ( null != nameSearch ) {
            byName = buildNameSearch(nameSearch);
            selection =  null == selection ? byName : Selection.and(selection, byName);
        }

        setSelection(selection);

        addOrder("last_name", true);
        addOrder("first_name", true);

        setColumns(new String[]{"contact_id", "first_name", "last_name", "title", "phone", "phone_alt", "email",
                "role", "discipline_admin", "all_disciplines", "is_transportation_manager", "discipline_id",
                "discipline_name"});
    }

    private Selection buildNameSearch(String search) {

        // Splits the search on single spaces. Each word must match at least one of the five
        // columns, and every word must match, so "ann 555" finds, for example, a contact named Ann
        // whose phone contains 555.
        String[] words = search.split(" ");
        Selection combinedSelection = null;

        for ( String word : words ) {
            Selection wordSearch = Selection.or(
                    Selection.startsWith("first_name", word),
                    Selection.startsWith("last_name", word),
                    Selection.contains("phone", word),
                    Selection.contains("phone_alt", word),
                    Selection.contains("title", word)
            );
            combinedSelection = null == combinedSelection ? wordSearch : Selection.and(combinedSelection, wordSearch);
        }

        return combinedSelection;

    }

    @Override
    public List<Contact> readList(Cursor cursor) {

        List<Contact> result = new ArrayList<Contact>();

        if (null != cursor) {

            if (cursor.moveToFirst()) {

                do {

                    int field = 0;

                    // The contact is found by a linear scan of the list so far, so rows for the
                    // same contact need not be adjacent.
                    long contactId = cursor.getLong(field++);

                    // Already have this?
                    Contact contact = null;
                    for (Contact c : result) {
                        if (c.contactId == contactId) {
                            contact = c;
                            break;
                        }
                    }

                    if (null == contact) {
                        // Add new
                        contact = new Contact();
                        contact.contactId = contactId;
                        contact.firstName = cursor.getString(field++);
                        contact.lastName = cursor.getString(field++);
                        contact.title = cursor.getString(field++);
                        contact.phone = cursor.getString(field++);
                        contact.altPhone = cursor.getString(field++);
                        contact.email = cursor.getString(field++);
                        contact.role = cursor.getString(field++);
                        contact.disciplineAdmin = 1 == cursor.getInt(field++);
                        contact.allDisciplines = 1 == cursor.getInt(field++);
                        contact.transportationManager = 1 == cursor.getInt(field++);
                        result.add(contact);
                    } else {
                        // Skips the ten contact columns from first_name to
                        // is_transportation_manager, so the index lands on discipline_id.
                        field += 10;
                    }

                    // Every row appends its discipline, so a contact that spans three rows ends up
                    // with three Discipline entries.
                    Discipline discipline = new Discipline();
                    discipline.disciplineId = cursor.getLong(field++);
                    discipline.name = cursor.getString(field++);
                    contact.getDisciplines().add(discipline);

                } while (cursor.moveToNext());

            }

            cursor.close();

        }

        return result;

    }

    @Override
    public Contact readRow(Cursor cursor) {
        return new Contact();
    }


}
