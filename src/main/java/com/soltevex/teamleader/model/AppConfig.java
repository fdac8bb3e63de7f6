/*
 * Holds one configuration key/value pair in public fields. toValues maps it to app_config_*
 * columns, and getContentUri returns the fixed URI that those values are written to.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class AppConfig implements Entity {
    /**
     * The URI is built once, when the class loads, and every instance returns this same object.
     */
    public static final Uri contentUri = GamesContentProvider.gamesUri("app_configs");

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();

        values.put("app_config_id", this.configId);
        values.put("app_config_key", this.key);
        values.put("app_config_value", this.value);

        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long configId;
    public String key;
    public String value;
}
