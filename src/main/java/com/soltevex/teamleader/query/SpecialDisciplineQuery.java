/*
 * Lists the special disciplines of one games entry, read through an events URI with a
 * discipline_id segment, and maps each row to a Discipline by column position.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

public class SpecialDisciplineQuery extends BaseQuery<Discipline> {

    private static final Uri contentUri = GamesContentProvider.gamesUriWithSegment(Tables.EVENTS, "discipline_id");

    public SpecialDisciplineQuery(long gamesId) {

        super(contentUri);

        // gamesId is turned into its decimal string for the comparison.
        setSelection(Selection.and(
                Selection.equalTo("discipline_games_id", Long.toString(gamesId)),
                Selection.equalTo("is_special", "1")
                )
        );

        // Every row matches is_special = 1, so the name order alone decides the sequence.
        addOrder("is_special", true);
        addOrder("discipline_name", true);

        setColumns(
                new String[]{"discipline_id", "discipline_name", "is_special"}
        );
    }

    @Override
    public Discipline readRow(Cursor cursor) {
        Discipline discipline = new Discipline();
        int field = 0;
        discipline.disciplineId = cursor.getLong(field++);
        discipline.name = cursor.getString(field++);
        // Only a stored 1 sets special, and every selected row meets that.
        discipline.special = 1 == cursor.getInt(field++);
        return discipline;
    }

}
