/*
 * Carries one survey response's ids, tokens, status text and timestamps. toValues flattens them
 * into a ContentValues row under survey_response_* and survey_* keys, and buildPath turns the two
 * tokens into a request path. The content URI comes from the "survey_responses" segment.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.Date;

public class SurveyResponse implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("survey_responses");

  public long responseId;
  public long surveyId;
  public long gamesId;
  public String summary;
  public String status;
  /**
   * The dates start at the epoch (0 ms), so toValues can call getTime without a null check, and a
   * date that was never set is stored as 0.
   */
  public Date created = new Date(0L);
  public Date modified = new Date(0L);
  public Date exported = new Date(0L);
  public boolean canModify = true;
  public String surveyToken;
  public String responseToken;
  public String statusColor;
  public String statusComments;
  public String statusDetail;

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("survey_response_id", responseId);
    values.put("survey_id", surveyId);
    values.put("survey_response_games_id", gamesId);
    // Stored as an integer flag: true becomes 1 and false becomes 0.
    values.put("survey_response_can_modify", canModify ? 1 : 0);
    values.put("survey_response_created", created.getTime());
    values.put("survey_response_exported", exported.getTime());
    values.put("survey_response_modified", modified.getTime());
    values.put("survey_response_status", status);
    values.put("survey_response_status_color", statusColor);
    values.put("survey_response_status_comments", statusComments);
    values.put("survey_response_status_detail", statusDetail);
    values.put("survey_response_summary", summary);
    values.put("survey_token", surveyToken);
    values.put("survey_response_token", responseToken);
    return values;
  }

  /**
   * The parts are joined without adding a separator after path, so path must already end with one
   * if one is needed. For example, path "s/", surveyToken "a", api "r" and responseToken "b" give
   * "s/a/r/b". A null token becomes the text "null".
   */
  public String buildPath(String path, String api) {
    return path + surveyToken + "/" + api + "/" + responseToken;
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }
}
