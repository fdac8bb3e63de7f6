/*
 * Reads per-games key/value configuration from the GameConfig content URI, either every entry or
 * the one matching a key within a games id, and maps each row to a GameConfig by column position.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

public class GamesConfigQuery extends BaseQuery<GameConfig> {

    public GamesConfigQuery() {
        super(GameConfig.contentUri);
        setColumns(new String[]{"games_config_id", "games_config_games_id", "games_config_key",
                "games_config_value"});
    }

    public GamesConfigQuery(String key, long gameId) {
        this();
        // Both conditions must hold, so the same key stored under another games id is not
        // returned.
        setSelection(Selection.and(
                Selection.equalTo("games_config_games_id", Long.toString(gameId)),
                Selection.equalTo("games_config_key", key))
        );
    }

    @Override
    public GameConfig readRow(Cursor cursor) {

        GameConfig gameConfig = new GameConfig();

        // The indices follow the setColumns order.
        int field = 0;

        gameConfig.configId = cursor.getLong(field++);
        gameConfig.gamesId = cursor.getLong(field++);
        gameConfig.key = cursor.getString(field++);
        gameConfig.value = cursor.getString(field++);

        return gameConfig;

    }

}
