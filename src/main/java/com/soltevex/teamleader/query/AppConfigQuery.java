/*
 * Reads app-wide key/value configuration rows from the AppConfig content URI, either all of them
 * or only those with one key, and readRow turns each cursor row into an AppConfig by column
 * position.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

public class AppConfigQuery extends BaseQuery<AppConfig> {

    public AppConfigQuery() {
        super(AppConfig.contentUri);
        setColumns(new String[]{"app_config_id", "app_config_key", "app_config_value"});
    }

    public AppConfigQuery(String key) {
        this();
        setSelection(Selection.and(Selection.equalTo("app_config_key", key)));
    }

    @Override
    public AppConfig readRow(Cursor cursor) {
        AppConfig appConfig = new AppConfig();

        // Columns are read by position, so this order must match the array passed to setColumns in
        // the constructor.
        int column = 0;
        appConfig.configId = cursor.getLong(column++);
        appConfig.key = cursor.getString(column++);
        appConfig.value = cursor.getString(column++);

        return appConfig;
    }

}
