/*
 * Loads surveys with their disciplines from the surveys relation, sorted by display order and then
 * title, and can be limited to one survey id. Like the resource query, readList folds several rows
 * of one survey into a single Survey and adds a Discipline for each row that carries one. load and
 * QueryHandler both use this override.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.GamesDatabaseHelper;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SurveyQuery extends BaseQuery<Survey> {

    private static final Uri contentUri = GamesContentProvider.gamesUri(GamesDatabaseHelper.TableRelations.surveysRelations);

    public SurveyQuery() {
        super(contentUri);
        // A name's position in this array is the cursor index readList reads; the trailing
        // comments give those indexes, and token and title sit at 12 and 13 without one.
        String[] columns = {
                "survey_id",
                "survey_app_id", // 1
                "survey_games_id", // 2
                "survey_category", // 3

                "survey_created", // 4
                "survey_date_end", // 5
                "survey_date_start", // 6
                "survey_detail", // 7

                "survey_display_order", // 8
                "survey_max_responses", // 9
                "survey_min_responses", // 10
                "survey_modified", // 11

                "survey_token",
                "survey_title",
                "discipline_id", // 14
                "discipline_name", // 15

        };
        setColumns(columns);


        // The provider sorts by the order string "survey_display_order, survey_title".
        addOrder("survey_display_order", true);
        addOrder("survey_title", true);
    }

    /**
     * Restricts the query to a single survey: for 42 the selection is "survey_id=?" with the
     * argument "42", while columns and sort order come from the default constructor.
     */
    public SurveyQuery(long surveyId) {
        this();
        setSelection(Selection.equalTo("survey_id", Long.toString(surveyId)));
    }

    /**
     * Assumes that multiple rows may be returned for each survey, and it will create a child object for each reading.  Use a List<Discipline>.
     * @param cursor that contains all the surveys
     * @return filled out surveys with discipline children
     */
    @Override
    public List<Survey> readList(Cursor cursor) {
        List<Survey> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Survey t = null;

                    // see if we've added this one yet
                    long id = cursor.getLong(0);
                    // Any earlier survey in the list with the same id is reused, so rows need not
                    // be adjacent; the search is linear in the number of surveys built so far.
                    for (Survey it : list) {
                        if (it.surveyId == id) {
                            t = it;
                            break;
                        }
                    }
                    // if it's a new one, build it
                    if (t == null) {
                        t = new Survey();
                        t.surveyId = id;
                        t.appId = cursor.getLong(1);
                        t.gamesId = cursor.getLong(2);
                        t.category = cursor.getString(3);

                        // Dates are read as milliseconds since the epoch, and a stored 0 becomes
                        // the epoch itself.
                        t.created = new Date(cursor.getLong(4));
                        t.dateEnd = new Date(cursor.getLong(5));
                        t.dateStart = new Date(cursor.getLong(6));
                        t.detail = cursor.getString(7);

                        t.displayOrder = cursor.getInt(8);
                        t.maxResponses = cursor.getInt(9);
                        t.minResponses = cursor.getInt(10);
                        t.modified = new Date(cursor.getLong(11));

                        t.token = cursor.getString(12);
                        t.title = cursor.getString(13);
                        list.add(t);
                    }

                    Discipline discipline = new Discipline();
                    discipline.disciplineId = cursor.getLong(14);
                    discipline.name = cursor.getString(15);
                    // Only ids above zero add a child, so two rows for survey 5 with disciplines 2
                    // and 0 give one Survey with a single Discipline.
                    if(discipline.disciplineId > 0)
                        t.getDisciplines().add(discipline);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    @Override
    public Survey readRow(Cursor cursor) {
        return new Survey();
    }

}
