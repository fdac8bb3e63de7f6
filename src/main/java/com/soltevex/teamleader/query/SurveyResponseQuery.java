/*
 * Maps each row of the survey response content into one SurveyResponse, newest modification first;
 * the base readList calls readRow once per row.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.network.query.BaseQuery;

import java.util.Date;

public class SurveyResponseQuery extends BaseQuery<SurveyResponse> {

    public SurveyResponseQuery() {
        super(SurveyResponse.CONTENT_URI);

        String[] columns = {
                "survey_response_id",
                "survey_id",
                "survey_response_games_id",

                "survey_response_can_modify",
                "survey_response_created",
                "survey_response_exported",
                "survey_response_modified",

                "survey_response_status",
                "survey_response_status_color",
                "survey_response_status_comments",
                "survey_response_status_detail",
                "survey_response_summary",

                "survey_token",
                "survey_response_token"
        };
        setColumns(columns);

        // Passing false gives the sort string "survey_response_modified DESC".
        addOrder("survey_response_modified", false); // most recent first
    }

    @Override
    public SurveyResponse readRow(Cursor cursor) {
        SurveyResponse t = new SurveyResponse();

        // The counter walks the columns array in order, so each read must keep the same position
        // as its column name there, and a new column needs a read at the matching point.
        int i = 0;
        t.responseId = cursor.getLong(i++);
        t.surveyId = cursor.getLong(i++);
        t.gamesId = cursor.getLong(i++);

        // Only a stored 1 counts as modifiable; 0, 2 or any other value gives false.
        t.canModify = 1 == cursor.getInt(i++) ;
        // Timestamps are read as milliseconds since the epoch.
        t.created = new Date(cursor.getLong(i++));
        t.exported = new Date(cursor.getLong(i++));
        t.modified = new Date(cursor.getLong(i++));

        t.status = cursor.getString(i++);
        t.statusColor = cursor.getString(i++);
        t.statusComments = cursor.getString(i++);
        t.statusDetail = cursor.getString(i++);
        t.summary = cursor.getString(i++);

        t.surveyToken = cursor.getString(i++);
        t.responseToken = cursor.getString(i++);

        return t;
    }
}
