/*
 * Turns a surveys response into stored rows for the session's game. parseBody reads with a new
 * SurveyListParser. Only when that parser is loaded does storeSurveys queue deletes for the game's
 * surveys and survey-discipline links, insert each survey with a link row per discipline, append
 * the distinct disciplines and commit once. Link rows take their games id from each survey as
 * returned, while the deletes use the session's game id.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.model.SurveyDiscipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches surveys and replaces this game's stored surveys and survey-discipline links with the
 * server's list.
 */
public class SurveySyncRequest extends SimpleRequest {

    private ContentGateway client;
    private SessionStore session;

    public SurveySyncRequest(ContentGateway client, SessionStore session) {
        super("https://api.example/app/api/surveys");
        this.client = client;
        this.session = session;
    }

    /**
     * The deletes come before the inserts in one batch, so the batch replaces the game's rows
     * instead of appending to them.
     */
    private void storeSurveys(SurveyListParser surveyParser) {

        ContentGateway.Batch batch = client.batch();

        // Read from the session at store time and matched as text, for example 7 becomes "7".
        String gamesId = Long.toString(session.getGameId());
        // Scoped to the session's game id, so rows belonging to other games are kept.
        batch.deleteWhere(Survey.contentUri, Selection.equalTo("survey_games_id", gamesId));
        batch.deleteWhere(SurveyDiscipline.CONTENT_URI,
                Selection.equalTo("survey_discipline_games_id", gamesId));

        // contains() uses Discipline.equals, so each discipline that equals treats as the same is
        // inserted once, however many surveys share it.
        List<Discipline> disciplines = new ArrayList<>();

        for (final Survey survey : surveyParser.getItems()) {
            batch.insert(survey);
            for (final Discipline discipline : survey.getDisciplines()) {
                if (!disciplines.contains(discipline)) {
                    disciplines.add(discipline);
                }
                // One link row per survey/discipline pair, whether or not the discipline was seen
                // before.
                batch.insert(new SurveyDiscipline(
                        survey.surveyId, discipline.disciplineId, survey.gamesId));
            }
        }

        // Disciplines go in last, in first-seen order. No delete for the discipline table is
        // queued in this batch.
        batch.insertAll(disciplines);
        // The queued operations apply only here.
        batch.commit();

    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }

    @Override
    public boolean isSuccessful() {
        // Always true, regardless of what was loaded or stored.
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        // A fresh parser for each response, so surveys from earlier calls are not written again.
        SurveyListParser surveyListParser = new SurveyListParser();
        surveyListParser.readObject(reader);
        // Without a closed "surveys" array nothing is loaded, and the stored rows are left as they
        // were.
        if (surveyListParser.isLoaded()) {
            storeSurveys(surveyListParser);
        }
    }
}
