/*
 * Lists games from the Game content URI sorted by name, and maps each row to a Game by reading the
 * fifteen columns in the order the constructor sets.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.network.query.BaseQuery;

import java.util.Date;

public class GamesQuery extends BaseQuery<Game> {

    public GamesQuery() {
        super(Game.contentUri);
        setColumns(new String[]{"games_id", "games_name", "games_logo_url", "guest_registration_url",
                "guest_pass_granted_instructions", "guest_pass_intro", "games_start_date", "games_end_date",
                "time_zone_name", "time_zone_identifier", "time_zone_utc_offset_millis", "emergency_us_phone",
                "emergency_local_phone", "feedback_email", "games_is_current"});
        addOrder("games_name", true);
    }

    @Override
    public Game readRow(Cursor cursor) {

        Game game = new Game();
        // This index order must track the setColumns array.
        int field = 0;

        game.gamesId = cursor.getLong(field++);
        game.name = cursor.getString(field++);
        game.logoUrl = cursor.getString(field++);
        game.guestRegistrationUrl = cursor.getString(field++);
        game.guestPassGrantedInstructions = cursor.getString(field++);
        game.guestPassIntro = cursor.getString(field++);
        // Start and end dates are stored as longs and treated as epoch milliseconds.
        game.startDate = new Date(cursor.getLong(field++));
        game.endDate = new Date(cursor.getLong(field++));
        game.timeZoneName = cursor.getString(field++);
        game.timeZoneIdentifier = cursor.getString(field++);
        // The UTC offset is read as an int of milliseconds; a two-hour offset, for example, is
        // 7200000, well inside int range.
        game.timeZoneUtcOffsetMillis = cursor.getInt(field++);
        game.emergencyUsPhone = cursor.getString(field++);
        game.emergencyLocalPhone = cursor.getString(field++);
        game.feedbackEmail = cursor.getString(field++);
        // games_is_current counts as current only when it equals 1.
        game.current = 1 == cursor.getInt(field++);

        return game;

    }

}
