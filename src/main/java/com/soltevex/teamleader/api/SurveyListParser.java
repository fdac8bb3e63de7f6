/*
 * Reads the surveys array of a response into a list of Survey models. One shared SurveyParser
 * handles every element, and the reader is marked loaded when the array ends.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class SurveyListParser extends ListReader<Survey> {

    /**
     * Nothing here clears this list, so it accumulates across reads of one instance.
     */
    private List<Survey> surveys = new ArrayList<>();
    private SurveyParser surveyParser = new SurveyParser();

    public SurveyListParser() {
        setupMappings();
    }

    private void setupMappings() {

        // After each element's fields are read, the survey the parser built for that element is
        // appended.
        surveyParser.setEndListener((reader) -> {
            addSurvey(reader);
        });

        JsonArrayReader surveyArray = new JsonArrayReader();
        surveyArray.setElementReader(surveyParser);
        surveyArray.setEndListener((numItems, array) -> {
            onSurveysEnd(numItems, array);
        });

        putArray("surveys", surveyArray);
    }

    private void addSurvey(JsonObjectReader reader) {
        surveys.add(surveyParser.getSurvey());
    }

    private void onSurveysEnd(int numItems, JsonArrayReader array) {
        // Loaded is tied to the end of the surveys array, not to the end of the whole response.
        setLoaded(true);
    }

    @Override
    public List<Survey> getItems() {
        return surveys;
    }
}
