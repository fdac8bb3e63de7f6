/*
 * Holds the settings for one games record: name, URLs, guest pass text, date range, time zone,
 * emergency phones, feedback email, coordinates and raw properties JSON. toValues maps each field
 * to a column, turning dates into epoch milliseconds and the current flag into 1 or 0. Some column
 * keys carry a games_ prefix and others, such as time_zone_name and feedback_email, do not. Each
 * key string must therefore be copied exactly when a field is renamed or added.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.Date;

public class Game implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("games");

    public Game() {
        // Epoch defaults keep toValues from calling getTime on null; an unset date is stored as 0.
        this.startDate = new Date(0);
        this.endDate = new Date(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("games_id", gamesId);
        values.put("games_name", name);
        values.put("games_logo_url", logoUrl);
        values.put("guest_registration_url", guestRegistrationUrl);
        values.put("guest_pass_granted_instructions", guestPassGrantedInstructions);
        values.put("guest_pass_intro", guestPassIntro);
        values.put("games_start_date", startDate.getTime());
        values.put("games_end_date", endDate.getTime());

        values.put("time_zone_name", timeZoneName);
        values.put("time_zone_identifier", timeZoneIdentifier);
        // Kept as an int, so the offset can reach about plus or minus 24.8 days in milliseconds.
        // For example, +5:30 is 19800000.
        values.put("time_zone_utc_offset_millis", timeZoneUtcOffsetMillis);


        values.put("emergency_us_phone", emergencyUsPhone);
        values.put("emergency_local_phone", emergencyLocalPhone);
        values.put("feedback_email", feedbackEmail);
        values.put("games_latitude", latitude);
        values.put("games_longitude", longitude);
        values.put("games_location", location);
        // The current flag is written as the integer 1 or 0.
        values.put("games_is_current", current ? 1 : 0);
        // The JSON text is stored exactly as given; nothing here parses or checks it.
        values.put("games_properties_json", propertiesJson);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long gamesId;
    public String name;
    public String logoUrl;
    public String guestRegistrationUrl;
    public String guestPassGrantedInstructions;
    public String guestPassIntro;
    public Date startDate;
    public Date endDate;
    public String timeZoneName;
    public String timeZoneIdentifier;
    public int timeZoneUtcOffsetMillis;
    public String emergencyUsPhone;
    public String emergencyLocalPhone;
    public String feedbackEmail;
    public double latitude;
    public double longitude;
    public String location;
    public boolean current;
    public String propertiesJson;
}
