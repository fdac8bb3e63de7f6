/*
 * Holds a survey's metadata for a games record: category, active window, response limits, display
 * order, token and title. toValues writes the four dates as epoch milliseconds. buildUrl joins a
 * base URL, the token and an app key into the survey address. The discipline list stays in memory
 * and is not written.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Survey implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("surveys");

    public Survey() {
        // Dates start at the epoch, so toValues never calls getTime on null; an unset date is
        // stored as 0.
        this.disciplines = new ArrayList<>();
        this.created = new Date(0);
        this.modified = new Date(0);
        this.dateStart = new Date(0);
        this.dateEnd = new Date(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("survey_id", surveyId);
        values.put("survey_app_id", appId);
        values.put("survey_games_id", gamesId);
        values.put("survey_category", category);
        values.put("survey_created", created.getTime());
        values.put("survey_date_end", dateEnd.getTime());
        values.put("survey_date_start", dateStart.getTime());
        values.put("survey_detail", detail);
        values.put("survey_display_order", displayOrder);
        // The response limits are written as given; nothing here checks that the minimum is at
        // most the maximum.
        values.put("survey_max_responses", maxResponses);
        values.put("survey_min_responses", minResponses);
        values.put("survey_modified", modified.getTime());
        values.put("survey_token", token);
        values.put("survey_title", title);
        return values;
    }

    public String buildUrl(String baseUrl, String appKey) {
        // Plain concatenation, so baseUrl must already end with a separator. For example, base
        // "B/", token "t1" and key "k" give "B/t1/k". A null token or key appears as the literal
        // text "null".
        return baseUrl + token + "/" + appKey;
    }

    /**
     * Returns the live list, so callers change this survey's disciplines in place.
     */
    public List<Discipline> getDisciplines() {
        return this.disciplines;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long surveyId;
    public long appId;
    public long gamesId;
    public String category;
    public Date created;
    public Date modified;
    public Date dateStart;
    public Date dateEnd;
    public String detail;
    public int displayOrder;
    public int maxResponses;
    public int minResponses;
    public String token;
    public String title;
    private List<Discipline> disciplines;
}
