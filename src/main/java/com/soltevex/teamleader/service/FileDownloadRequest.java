/*
 * Carries a resource id as the CACHE_RESOURCE action; GamesService rebuilds the request from the
 * intent and runs a ResourceDownloadRequest that writes to the local file storage.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

/**
 * Asks LongRunningService to download one resource into the local cache.
 */
public class FileDownloadRequest {

    private long resourceId;

    public FileDownloadRequest (long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Extra 0 is the resource id in decimal.
     */
    FileDownloadRequest (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        // A non-numeric extra throws NumberFormatException here, before any download starts.
        resourceId = Long.parseLong(params[0]);
    }

    public long getResourceId () {
        return resourceId;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_CACHE_RESOURCE",
                Long.toString(resourceId));
    }
}
