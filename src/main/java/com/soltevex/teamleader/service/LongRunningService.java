/*
 * Adds no behaviour of its own: it is a GamesService that passes the name "LongRunningService" to
 * the superclass constructor.
 */
package com.soltevex.teamleader.service;

/**
 * Runs the resource downloads (ACTION_CACHE_RESOURCE) on a worker of its own, so a large download
 * does not hold up the GamesService queue.
 */
public class LongRunningService extends GamesService {

    public LongRunningService () {
        super("LongRunningService");
    }
}
