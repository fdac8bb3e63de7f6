/*
 * Lists disciplines through a contacts URI with a discipline_id segment, sorted by is_special
 * ascending and then by name, and can be limited to one games entry and one contact. readRow maps
 * each row to a Discipline by column position.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

public class DisciplineQuery extends BaseQuery<Discipline> {

    private static final Uri contentUri = GamesContentProvider.gamesUriWithSegment(Tables.CONTACTS, "discipline_id");

    public DisciplineQuery() {

        super(contentUri);

        addOrder("is_special", true);
        addOrder("discipline_name", true);

        setColumns(
                new String[]{"discipline_id", "discipline_name", "is_special"}
        );
    }

    public DisciplineQuery(long contactId, long gamesId, boolean includeSpecial) {
        this();

        Selection theContact = Selection.equalTo("contact_id", Long.toString(contactId));
        Selection theGames = Selection.equalTo("discipline_games_id", Long.toString(gamesId));
        // is_special is compared with the text "1", which matches readRow treating only 1 as
        // special.
        Selection special = Selection.equalTo("is_special", "1");

        // With includeSpecial, a discipline of the games entry is kept if it belongs to the
        // contact or is special; without it, only the contact's own disciplines are kept. For
        // example, games 4 and contact 9 give discipline_games_id = 4 AND (contact_id = 9 OR
        // is_special = 1).
        setSelection(
                includeSpecial ?
                        Selection.and(
                                theGames, Selection.or(theContact, special)
                        )
                        : Selection.and(theGames, theContact)
        );
    }

    @Override
    public Discipline readRow(Cursor cursor) {
        Discipline discipline = new Discipline();
        int field = 0;
        discipline.disciplineId = cursor.getLong(field++);
        discipline.name = cursor.getString(field++);
        discipline.special = 1 == cursor.getInt(field++);
        return discipline;
    }
}
