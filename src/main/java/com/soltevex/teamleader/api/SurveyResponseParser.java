/*
 * Parses one survey response JSON object into a SurveyResponse, including nested reply data and a
 * summary array flattened into text. The start listener creates the response, scalar fields are
 * copied directly, and the three time fields are parsed with a shared date format. Each element of
 * replies is read by one reader that copies comments and the nested surveyReplyOption's title,
 * color, detail and modify flag onto the same response object. The summary array's start and end
 * listeners bracket the building of the shared summary string, which is stored on the response
 * when that array ends.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class SurveyResponseParser extends JsonObjectReader {

    private DateFormat dateFormat;
    private SurveyResponse response;
    private String summary;

    SurveyResponseParser() {
        // Timestamps use month/day/year with 24-hour hours, minutes and seconds, for example
        // 03/15/2021 14:05:30.
        dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm:ss");
        bindFields();
    }

    private void bindFields() {
        // Every field callback below writes into response, so a new object start must allocate it
        // before any field is delivered.
        setStartListener((reader) -> { createResponse(reader); });
        putField("surveyId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                response.surveyId = value;
            }
        });
        putField("surveyResponseId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                response.responseId = value;
            }
        });
        putField("gameId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                response.gamesId = value;
            }
        });
        putField("timeCreated", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                // parseDate turns an unparseable value into the epoch date instead of throwing, so
                // a bad timestamp still gives a Date.
                response.created = parseDate(value);
            }
        });
        putField("timeExported", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.exported = parseDate(value);
            }
        });
        putField("timeModified", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.modified = parseDate(value);
            }
        });
        putField("surveyToken", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.surveyToken = value;
            }
        });
        putField("surveyResponseToken", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.responseToken = value;
            }
        });

        // These callbacks write straight into the outer response rather than into a separate reply
        // object, so reply data becomes status fields on the response.
        JsonObjectReader surveyReplyOptionReader = new JsonObjectReader();
        surveyReplyOptionReader.putField("title", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.status = value;
            }
        });
        surveyReplyOptionReader.putField("color", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.statusColor = value;
            }
        });
        surveyReplyOptionReader.putField("detail", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.statusDetail = value;
            }
        });
        surveyReplyOptionReader.putField("canModifyResponse", new JsonObjectReader.BooleanField() {
            @Override
            public void setBoolean(String key, boolean value) {
                response.canModify = value;
            }
        });

        JsonObjectReader surveyReplyReader = new JsonObjectReader();
        surveyReplyReader.putObject("surveyReplyOption", surveyReplyOptionReader);
        surveyReplyReader.putField("comments", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                response.statusComments = value;
            }
        });

        // One element reader serves every element of replies, so each reply overwrites the status
        // fields set by the reply before it, and the last reply's values remain.
        JsonArrayReader surveyReplyArray = new JsonArrayReader();
        surveyReplyArray.setElementReader(surveyReplyReader);
        putArray("replies", surveyReplyArray);

        JsonObjectReader surveySummaryFieldReader = new JsonObjectReader();
        surveySummaryFieldReader.putField("label", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                // The first label is added without a leading newline because summary is empty
                // right after resetSummary; with elements giving label before value, labels A and
                // B with values 1 and 2 produce "A 1\nB 2".
                if (summary.length() > 0) {
                    summary += "\n";
                }
                summary += value;
            }
        });
        surveySummaryFieldReader.putField("value", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                // The value is joined to the preceding label with a single space.
                summary += " ";
                summary += value;
            }
        });

        JsonArrayReader summaryArray = new JsonArrayReader();
        summaryArray.setElementReader(surveySummaryFieldReader);
        // Resetting at array start keeps text from an earlier summary array from carrying over,
        // and gives the label callback a non-null string; without it summary starts as null and
        // length() would throw.
        summaryArray.setStartListener((reader) -> { resetSummary(reader); });
        // The accumulated text reaches the response only when the array ends; the element count is
        // not used.
        summaryArray.setEndListener((count, reader) -> { applySummary(count, reader); });
        putArray("summary", summaryArray);
    }

    private void createResponse(JsonObjectReader reader) {
        response = new SurveyResponse();
    }
    private void resetSummary(JsonArrayReader array) {
        summary = "";
    }
    private void applySummary(int count, JsonArrayReader array) {
        response.summary = summary;
    }

    /**
     * Returns the parsed date, or new Date(0), the epoch, when the string does not match the
     * pattern and parse throws ParseException.
     */
    private Date parseDate(String str) {
        try {
            return dateFormat.parse(str);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Returns the response created at the most recent object start, or null before any object has
     * been read.
     */
    public SurveyResponse getResponse() { return response; }
}
