/*
 * Reads one survey JSON object into a Survey model, including its nested disciplines array, which
 * becomes Discipline objects attached to that survey. A start callback creates the survey, and the
 * typed field callbacks registered in the constructor write into it, so each object's start must
 * come before its fields. Each discipline element likewise creates a Discipline that its own field
 * callbacks fill. All date keys share one formatter with pattern MM/dd/yyyy HH:mm:ss, which
 * includes seconds, unlike the event format. The constructor has package access, so instances come
 * from this package, such as the survey list reader.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class SurveyParser extends JsonObjectReader {

    /**
     * The survey being filled. It is replaced at each object start.
     */
    private Survey survey;
    /**
     * The discipline being filled from the current disciplines element.
     */
    private Discipline discipline;
    /**
     * Shared by the five date keys. A java.text.DateFormat keeps internal state, so one instance
     * should not parse on several threads at once.
     */
    private DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm:ss");

    SurveyParser() {
        setupMappings();
    }

    private void setupMappings() {
        setStartListener((reader) -> {
            createSurvey(reader);
        });

        putField("appId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                survey.appId = value;
            }
        });

        putField("category", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.category = value;
            }
        });
        // The JSON key timeCreated fills the created field, and timeModified below fills modified.
        putField("timeCreated", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.created = parseDate(value);
            }
        });

        putField("dateEnd", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.dateEnd = parseDate(value);
            }
        });
        putField("dateStart", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.dateStart = parseDate(value);
            }
        });

        putField("detail", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.detail = value;
            }
        });

        // The seq key is read as an int into displayOrder.
        putField("seq", new IntField() {
            @Override
            public void setInt(String name, int value) {
                survey.displayOrder = value;
            }
        });

        putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                // The JSON key gameId fills the model field gamesId.
                survey.gamesId = value;
            }
        });

        // maxResponses and minResponses are read as ints into separate fields, stored as given.
        putField("maxResponses", new IntField() {
            @Override
            public void setInt(String name, int value) {
                survey.maxResponses = value;
            }
        });
        putField("minResponses", new IntField() {
            @Override
            public void setInt(String name, int value) {
                survey.minResponses = value;
            }
        });

        putField("timeModified", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.modified = parseDate(value);
            }
        });

        putField("surveyId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                survey.surveyId = value;
            }
        });

        putField("surveyToken", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.token = value;
            }
        });

        putField("title", new StringField() {
            @Override
            public void setString(String name, String value) {
                survey.title = value;
            }
        });

        // Elements of this array are read by a separate plain JsonObjectReader configured below.
        JsonArrayReader disciplinesArray = new JsonArrayReader();
        putArray("disciplines", disciplinesArray);

        JsonObjectReader disciplineReader = new JsonObjectReader();
        disciplinesArray.setElementReader(disciplineReader);

        // Each element appends a new Discipline to the current survey right away, so it is in the
        // list before its fields are filled.
        disciplineReader.setStartListener((reader) -> {
            createDiscipline(reader);
        });

        disciplineReader.putField("disciplineId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                discipline.disciplineId = value;
            }
        });

        disciplineReader.putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                discipline.gamesId = value;
            }
        });

        disciplineReader.putField("disciplineName", new StringField() {
            @Override
            public void setString(String name, String value) {
                discipline.name = value;
            }
        });

        disciplineReader.putField("isSpecial", new BooleanField() {
            @Override
            public void setBoolean(String name, boolean value) {
                discipline.special = value;
            }
        });

    }

    private void createSurvey(JsonObjectReader reader) {
        this.survey = new Survey();
    }

    private void createDiscipline(JsonObjectReader reader) {
        discipline = new Discipline();
        // Requires survey to be set, which the start callback of the enclosing object ensures.
        survey.getDisciplines().add(discipline);
    }

    /**
     * Returns new Date(0), the epoch, for text the formatter cannot parse, so an epoch date in the
     * model can mean the input did not parse.
     */
    private Date parseDate(String dateString) {
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Null until the first object starts; afterwards the most recently started survey.
     */
    public Survey getSurvey() {
        return survey;
    }
}
