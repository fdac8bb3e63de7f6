/*
 * Carries a survey response id through a BroadcastIntent: the caller builds the request and sends
 * toMessage, and GamesService reads it back with the package-private constructor and turns it into
 * a SurveyResponseDeleteRequest.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

/**
 * Asks for one survey response to be deleted; it carries only the response id.
 */
public class DeleteSurveyResponse {

    private long responseId;

    public DeleteSurveyResponse (long responseId) {
        this.responseId = responseId;
    }

    /**
     * Extra 0 is the survey response id in decimal.
     */
    DeleteSurveyResponse (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        // parseLong throws NumberFormatException for a missing or malformed id instead of using a
        // default.
        responseId = Long.parseLong(params[0]);
    }

    public long getResponseId () {
        return responseId;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_DELETE_SURVEY_RESPONSE",
                Long.toString(responseId));
    }
}
