package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

/**
 * Asks for one survey response to be deleted; despite the name, it carries only the response id.
 */
public class SyncRequestEvent {

    private long responseId;

    public SyncRequestEvent (long responseId) {
        this.responseId = responseId;
    }

    /**
     * Extra 0 is the survey response id in decimal.
     */
    SyncRequestEvent (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        responseId = Long.parseLong(params[0]);
    }

    public long getResponseId () {
        return responseId;
    }

    public BroadcastIntent build () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_DELETE_SURVEY_RESPONSE",
                Long.toString(responseId));
    }
}
