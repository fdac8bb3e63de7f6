/*
 * Turns a survey-responses response into stored rows. parseBody reads the body with a new
 * SurveyResponseListParser. When that parser is loaded, storeSurveyResponses queues a delete
 * scoped to the session's game, then inserts every item read and commits the batch once.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;

/**
 * Fetches survey responses and replaces this game's stored responses with the server's list.
 */
public class SurveyResponseSyncRequest extends SimpleRequest {

    private ContentGateway client;
    private SessionStore session;

    public SurveyResponseSyncRequest(ContentGateway client, SessionStore session) {
        super("https://api.example/app/api/surveyResponses");
        this.client = client;
        this.session = session;
    }

    /**
     * The delete comes before the insert in one batch, so the session game's rows are replaced
     * rather than appended to. Other games are untouched.
     */
    private void storeSurveyResponses(SurveyResponseListParser surveyResponseParser) {

        ContentGateway.Batch batch = client.batch();

        // The session's game id as decimal text, for example 7 becomes "7", for the column match.
        String gamesId = Long.toString(session.getGameId());
        batch.deleteWhere(SurveyResponse.CONTENT_URI,
                Selection.equalTo("survey_response_games_id", gamesId));
        // An empty list still leaves the delete in place, so the game then has no stored
        // responses.
        batch.insertAll(surveyResponseParser.getItems());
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
        // Always true, whatever the body held.
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        // A new parser for each call, so earlier responses add nothing here.
        SurveyResponseListParser surveyResponseParser = new SurveyResponseListParser();
        surveyResponseParser.readObject(reader);
        // Without a closed "surveyResponses" array nothing is loaded, and stored responses are
        // kept.
        if (surveyResponseParser.isLoaded()) {
            storeSurveyResponses(surveyResponseParser);
        }
    }
}
