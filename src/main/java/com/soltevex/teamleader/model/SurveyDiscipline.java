/*
 * Holds one link between a survey, a discipline and a games id. toValues turns it into a
 * ContentValues row keyed by the survey_discipline_* column names, and getContentUri returns the
 * fixed URI built from the "survey_disciplines" segment.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class SurveyDiscipline implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("survey_disciplines");

  public long surveyId;
  public long disciplineId;
  public long gamesId;

  /**
   * The three ids are set only here, and toValues writes them unchanged, so an id of zero goes
   * into the row as 0.
   */
  public SurveyDiscipline(long surveyId, long disciplineId, long gamesId) {
    this.surveyId = surveyId;
    this.disciplineId = disciplineId;
    this.gamesId = gamesId;
  }

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("survey_discipline_survey_id", surveyId);
    values.put("survey_discipline_discipline_id", disciplineId);
    values.put("survey_discipline_games_id", gamesId);
    return values;
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }
}
