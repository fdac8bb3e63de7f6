/*
 * Deletes one survey response on the server with an HTTP DELETE built directly on SimpleRequest,
 * so no JSON body or success key is involved. Once a reply body is handed to parseBody, it removes
 * the local row with the same id.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

public class SurveyResponseDeleteRequest extends SimpleRequest
{
    private long surveyResponseId;
    private ContentGateway client;
    private boolean deleted;


    public SurveyResponseDeleteRequest(final long surveyResponseId, final ContentGateway client)
    {
        // The full address, base included, is built here because this class does not go through
        // JsonApiRequest.
        super("https://server.example/app/api/surveyResponses/" + surveyResponseId);
        setMethod(HttpMethod.DELETE);

        this.surveyResponseId = surveyResponseId;
        this.client = client;
    }

    @Override
    public ApiRequest asRequest()
    {
        return this;
    }

    @Override
    public void parseBody(final JsonReader reader)
    {
        // The reply body is never read. The stored row is deleted whenever parseBody runs (a 200
        // reply), and only then does isSuccessful return true.
        deleted = true;
        ContentGateway.Batch batch = client.batch();
        batch.deleteWhere(SurveyResponse.CONTENT_URI,
                Selection.equalTo("survey_response_id", Long.toString(surveyResponseId)));
        batch.commit();
    }

    @Override
    public boolean isSuccessful()
    {
        return deleted;
    }

    @Override
    public String getErrorMessage()
    {
        // No error text is ever given, so callers get null whether or not the delete succeeded.
        return null;
    }
}
