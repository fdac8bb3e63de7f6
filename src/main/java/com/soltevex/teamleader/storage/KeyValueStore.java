/*
 * Lets callers persist session values without depending on a storage backend; each getter takes
 * the value to return for an absent key.
 */
package com.soltevex.teamleader.storage;

/**
 * Persistent string and long values by key; a value put is seen by the next get.
 */
public interface KeyValueStore {
    String getString(String key, String defaultValue);

    long getLong(String key, long defaultValue);

    /**
     * A null value removes the key, so the next get returns its default.
     */
    void putString(String key, String value);

    void putLong(String key, long value);
}
