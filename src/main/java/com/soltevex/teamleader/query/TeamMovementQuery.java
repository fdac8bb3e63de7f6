/*
 * Reads team movements, turning each row into one TeamMovement through readRow, which the base
 * readList calls per row; results are ordered by export time and then by village departure time.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.GamesDatabaseHelper;
import com.soltevex.teamleader.network.query.BaseQuery;

import java.util.Date;

public class TeamMovementQuery extends BaseQuery<TeamMovement> {

    public TeamMovementQuery() {
        super(GamesContentProvider.gamesUri(GamesDatabaseHelper.TableRelations.teamMovementsRelations));

        // The numbered comments give each column's cursor index, which readRow reaches by
        // counting; discipline_name is index 12.
        String[] columns = {
                "team_movement_id", // 0
                "team_movement_discipline_id", // 1
                "movement_date", // 2
                "village", // 3

                "destination", // 4
                "time_depart_village", // 5
                "time_depart_destination", // 6
                "total_number_people", // 7

                "transportation_mode", // 8
                "team_movement_notes", // 9
                "time_modified", // 10
                "time_exported", // 11

                "discipline_name"
        };
        setColumns(columns);

        // Produces the order string "time_exported, time_depart_village", so movements with the
        // same export time sort by departure.
        addOrder("time_exported", true);
        addOrder("time_depart_village", true);
    }

    @Override
    public TeamMovement readRow(Cursor cursor) {
        TeamMovement t = new TeamMovement();

        // Each getter consumes the next index, so the order of these reads must match the columns
        // array exactly.
        int i = 0;
        t.id = cursor.getLong(i++);
        t.disciplineId = cursor.getLong(i++);
        // Longs become Dates as milliseconds since the epoch, and 0 yields the epoch.
        t.movementDate = new Date(cursor.getLong(i++));
        t.village = cursor.getString(i++);

        t.destination = cursor.getString(i++);
        t.timeDepartVillage = new Date(cursor.getLong(i++));
        t.timeDepartDestination = new Date(cursor.getLong(i++));
        t.numberOfPeople = cursor.getInt(i++);

        t.transportationMode = cursor.getString(i++);
        t.notes = cursor.getString(i++);
        t.timeModified = new Date(cursor.getLong(i++));
        t.timeExported = new Date(cursor.getLong(i++));

        t.modeName = cursor.getString(i++);
        return t;
    }
}
