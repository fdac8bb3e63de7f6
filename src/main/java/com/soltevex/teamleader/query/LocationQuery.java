/*
 * Loads locations from the games provider's locations table, sorted by category name and then by
 * location name, and can be narrowed to one location id. Each row pairs one location with one
 * discipline; readList merges rows that share a location id into one Location and collects their
 * disciplines, reading columns by position in the setColumns order.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

import java.util.ArrayList;
import java.util.List;

public class LocationQuery extends BaseQuery<Location> {

    private static final Uri contentUri = GamesContentProvider.gamesUri(Tables.LOCATIONS);

    public LocationQuery() {
        super(contentUri);
        setColumns(
                new String[]{"location_id", "location_category_id", "location_category_name", "location_color",
                        "location_name", "address", "latitude", "longitude", "location_notes", "discipline_id",
                        "discipline_name"});
        addOrder("location_category_name", true);
        addOrder("location_name", true);
    }

    public LocationQuery(long locationId) {
        this();
        setSelection(Selection.equalTo("location_id", Long.toString(locationId)));
    }

    @Override
    public List<Location> readList(Cursor cursor) {
        List<Location> result = new ArrayList<Location>();
        // A null or empty cursor gives an empty list, and any non-null cursor is closed after
        // reading.
        if ( null != cursor ) {
            if ( cursor.moveToFirst()) {
                do {

                    int field = 0;

                    // Locations:
                    Location location = null;
                    // The location is looked up by a linear scan of the result, so repeated ids
                    // merge even when their rows are not adjacent.
                    long locationId = cursor.getLong(field++);
                    for ( Location l : result ) {
                        if ( l.locationId == locationId ) {
                            location = l;
                            break;
                        }
                    }
                    if ( null == location ) {
                        location = new Location();
                        location.locationId = locationId;
                        location.categoryId = cursor.getLong(field++);
                        location.categoryName = cursor.getString(field++);
                        location.color = cursor.getString(field++);
                        location.name = cursor.getString(field++);
                        location.address = cursor.getString(field++);
                        location.latitude = cursor.getDouble(field++);
                        location.longitude = cursor.getDouble(field++);
                        location.notes = cursor.getString(field++);
                        result.add(location);
                    } else {
                        // Skips the eight location columns from location_category_id to
                        // location_notes, landing on discipline_id.
                        field += 8;
                    }

                    // Disciplines:
                    Discipline discipline = new Discipline();
                    discipline.disciplineId = cursor.getLong(field++);
                    discipline.name = cursor.getString(field++);
                    // Discipline ids of zero or less are not added, so a location with no
                    // discipline keeps an empty list. For example, rows (location 3, discipline 5)
                    // and (location 3, discipline 6) give one Location with two disciplines.
                    if ( discipline.disciplineId > 0 ) {
                        location.getDisciplines().add(discipline);
                    }

                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public Location readRow(Cursor cursor) {
        return new Location();
    }

}
