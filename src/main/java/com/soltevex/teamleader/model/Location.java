/*
 * Maps a location between its Java fields and the columns of the locations table through toValues,
 * and getContentUri tells the content layer where that row is written. getColorValue turns the
 * stored color text into an Android color int for display. The constructor creates the discipline
 * list empty, and callers fill it through getDisciplines, which hands out the list itself.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the locations table; the discipline list is in memory only and toValues never writes it.
 */
public class Location implements Entity {
    /**
     * Built once from the provider's games URI with the path "locations"; this is where the rows
     * from toValues are written.
     */
    public static final Uri contentUri = GamesContentProvider.gamesUri("locations");

    public Location() {
        // The list starts out non-null, so callers of getDisciplines can add to it without a null
        // check.
        this.disciplines = new ArrayList<>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // The keys must match the table's column names exactly; most have a location_ prefix, but
        // address, latitude and longitude do not.
        values.put("location_id", locationId);
        values.put("location_games_id", gamesId);
        values.put("location_category_id", categoryId);
        values.put("location_category_name", categoryName);
        // The raw color string is stored as given; getColorValue does the parsing.
        values.put("location_color", color);
        values.put("location_name", name);
        values.put("address", address);
        // Coordinates are stored as doubles; a location whose coordinates were never set keeps
        // 0.0, 0.0.
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("location_notes", notes);
        values.put("location_phone", phone);
        return values;
    }

    /**
     * Never throws: a null or unparseable color falls back to gray.
     */
    public int getColorValue() {
        int colorValue;
        if (this.color == null) {
            colorValue = Color.GRAY;
        } else {
            String colorStr;
            // Stored colors may omit the leading '#'; e.g. "FF0000" becomes "#FF0000" and parses
            // to opaque red.
            if (!this.color.startsWith("#")) {
                colorStr = "#" + this.color;
            } else {
                colorStr = this.color;
            }
            try {
                // parseColor accepts "#RRGGBB" or "#AARRGGBB"; an empty string becomes "#" and
                // throws, which lands in the fallback.
                colorValue = Color.parseColor(colorStr);
            } catch (IllegalArgumentException ex) {
                colorValue = Color.GRAY;
            }
        }
        return colorValue;
    }

    public List<Discipline> getDisciplines() {
        // This returns the list itself, not a copy, so changes made through it change this object.
        return this.disciplines;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long locationId;
    public long gamesId;
    public long categoryId;
    public String categoryName;
    public String color;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public String notes;
    public String phone;
    private List<Discipline> disciplines;
}
