/*
 * Implements KeyValueStore over Android SharedPreferences, with every method delegating to the
 * preferences file opened once in the constructor.
 */
package com.soltevex.teamleader.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the values in one private preferences file, so the application and the push service,
 * each with its own instance, share them.
 */
public class SharedPreferencesStore implements KeyValueStore {

    private final SharedPreferences preferences;

    public SharedPreferencesStore(Context context) {
        this.preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next get already sees the value; a failed disk write is not reported to the
        // caller.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        // Same apply() behaviour as putString: visible at once, saved later.
        preferences.edit().putLong(key, value).apply();
    }
}
