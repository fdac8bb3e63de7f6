package com.soltevex.teamleader.network.query;

import java.util.List;

/**
 * onResult gets the list from readList of the query that was run.
 */
public interface QueryCallback<T extends Entity> {

    /**
     * Callback with a set of values built from calling readRow{}
     * @param values the resulting list
     */
    void onResult(List<T> values);
}
