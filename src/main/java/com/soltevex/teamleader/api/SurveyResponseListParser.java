/*
 * Gathers every element of the surveyResponses array into a list. One shared SurveyResponseParser
 * reads each element, and its result is added when that element ends. The reader is marked loaded
 * once the array itself ends.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class SurveyResponseListParser extends ListReader<SurveyResponse> {

    /**
     * This class never clears the list, so it grows across reads of one instance.
     */
    private List<SurveyResponse> surveyResponses = new ArrayList<>();
    private SurveyResponseParser responseParser = new SurveyResponseParser();

    public SurveyResponseListParser() {
        setupMappings();
    }

    private void setupMappings() {

        // Runs at each element's end and adds whatever responseParser.getResponse returns at that
        // moment.
        responseParser.setEndListener((reader) -> {
            addResponse(reader);
        });

        JsonArrayReader responseArray = new JsonArrayReader();
        responseArray.setElementReader(responseParser);
        responseArray.setEndListener((numItems, array) -> {
            onResponsesEnd(numItems, array);
        });

        putArray("surveyResponses", responseArray);
    }

    private void addResponse(JsonObjectReader reader) {
        surveyResponses.add(responseParser.getResponse());
    }

    private void onResponsesEnd(int numItems, JsonArrayReader array) {
        setLoaded(true);
    }

    @Override
    public List<SurveyResponse> getItems() {
        // Returns the live list, not a copy, so callers see later additions.
        return surveyResponses;
    }
}
