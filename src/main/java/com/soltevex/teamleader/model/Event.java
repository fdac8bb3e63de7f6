/*
 * Models a scheduled event for a games record and its time display. toValues stores the four Date
 * fields as epoch milliseconds along with the title, location id, notes and time zone strings;
 * locationColor and the discipline list stay in memory. The time helpers prefer the event's own
 * zone identifier and fall back to the GamesManager's zone and formats when it is empty.
 * getDisplayTimeZoneName prefers the stored zone name over either of those.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Event implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("events");

    public Event() {
        // Dates start at the epoch instead of null, so toValues can call getTime without checks,
        // and an unset time is stored as 0.
        this.startTime = new Date(0);
        this.endTime = new Date(0);
        this.created = new Date(0);
        this.updated = new Date(0);
        this.disciplines = new ArrayList<>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("event_games_id", gamesId);
        values.put("event_start_time", startTime.getTime());
        values.put("event_end_time", endTime.getTime());
        values.put("event_created", created.getTime());
        values.put("event_updated", updated.getTime());
        values.put("event_title", title);
        values.put("event_location_id", locationId);
        values.put("event_notes", notes);
        // Only the zone identifier and display name are written; locationName is not part of the
        // row.
        values.put("event_time_zone_identifier", timeZoneIdentifier);
        values.put("event_time_zone_name", timeZoneName);
        return values;
    }

    /**
     * Returns the live list; changes made through it are not part of the row that toValues writes.
     */
    public List<Discipline> getDisciplines() {
        return this.disciplines;
    }

    public DateFormat getTimeFormat(final GamesManager gm) {
        DateFormat format;
        // With a zone identifier, times use the pattern h:mm a (12-hour clock with an AM/PM
        // marker) in that zone. Otherwise the manager's own time format is returned unchanged.
        if (!TextUtils.isEmpty(this.timeZoneIdentifier)) {
            format = DateFormatUtils.createZonedFormat("h:mm a", this.getTimeZone(gm));
        } else {
            format = gm.getTimeFormat();
        }
        return format;
    }

    public TimeZone getTimeZone(final GamesManager gm) {
        TimeZone tz;
        if (!TextUtils.isEmpty(this.timeZoneIdentifier)) {
            // TimeZone.getTimeZone returns GMT for an identifier it does not recognise. An
            // unrecognised non-empty identifier therefore yields GMT instead of the manager's
            // zone.
            tz = TimeZone.getTimeZone(this.timeZoneIdentifier);
        } else {
            tz = gm.getTimeZone();
        }
        return tz;
    }

    public String getDisplayTimeZoneName(final GamesManager gm) {
        String tzName;
        // A stored display name wins. Only when it is empty is a name derived by formatting
        // startTime, so the derived name reflects the offset in force at the event's start, such
        // as a daylight-time name for a summer event.
        if (!TextUtils.isEmpty(this.timeZoneName)) {
            tzName = this.timeZoneName;
        } else {
            DateFormat format;
            if (!TextUtils.isEmpty(this.timeZoneIdentifier)) {
                // The zzzz pattern produces the full zone name, for example "Pacific Standard
                // Time", rather than an abbreviation.
                format = DateFormatUtils.createZonedFormat("zzzz",
                        this.getTimeZone(gm));
            } else {
                // Without an event zone the manager's zone name format is applied to startTime.
                format = gm.getTimeZoneNameFormat();
            }
            tzName = format.format(startTime);
        }
        return tzName;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long eventId;
    public long gamesId;
    public Date startTime;
    public Date endTime;
    public Date created;
    public Date updated;
    public String title;
    public long locationId;
    public String notes;
    public String locationName;
    public String timeZoneIdentifier;
    public String timeZoneName;
    public String locationColor;
    /**
     * This list is exposed by reference through getDisciplines and is not written by toValues.
     */
    private List<Discipline> disciplines;
}
