/*
 * Lists the contacts stored for one games entry from the GameContact content URI, sorted by type
 * and then by name, and maps each row to a GameContact by column position.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

public class GameContactQuery extends BaseQuery<GameContact> {

    public GameContactQuery(long gamesId) {
        super(GameContact.contentUri);
        setColumns(new String[]{"game_contact_id", "game_contact_games_id", "game_contact_name",
                "game_contact_phone_number", "game_contact_type"});
        addOrder("game_contact_type", true);
        addOrder("game_contact_name", true);
        // The games id is turned into its decimal string, so 12 becomes "12", because equalTo
        // takes text values.
        setSelection(Selection.equalTo("game_contact_games_id", Long.toString(gamesId)));
    }

    @Override
    public GameContact readRow(Cursor cursor) {

        GameContact gameContact = new GameContact();

        // These reads follow the setColumns order exactly, so any change to the columns there
        // needs the same change here.
        int field = 0;

        gameContact.gameContactId = cursor.getLong(field++);
        gameContact.gamesId = cursor.getLong(field++);
        gameContact.name = cursor.getString(field++);
        gameContact.phoneNumber = cursor.getString(field++);
        gameContact.type = cursor.getString(field++);

        return gameContact;

    }

}
