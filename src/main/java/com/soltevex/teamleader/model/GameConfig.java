/*
 * Holds one configuration key/value pair scoped to a games record. It mirrors AppConfig but adds
 * gamesId, and toValues writes all four fields to the games_config_* columns at the URI built from
 * "games_config".
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class GameConfig implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("games_config");

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();

        values.put("games_config_id", this.configId);
        values.put("games_config_games_id", this.gamesId);
        values.put("games_config_key", this.key);
        values.put("games_config_value", this.value);

        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long configId;
    public long gamesId;
    public String key;
    public String value;
}
