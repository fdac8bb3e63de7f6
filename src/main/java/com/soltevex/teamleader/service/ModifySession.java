package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class ModifySession {

    private final long sessionStart;
    private final long sessionEnd;

    public ModifySession (long sessionStart, long sessionEnd) {
        this.sessionStart = sessionStart;
        this.sessionEnd = sessionEnd;
    }

    /**
     * Expects extras in toMessage order, start then end, both as decimal longs; Long.parseLong
     * throws on anything else.
     */
    ModifySession (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        sessionStart = Long.parseLong(params[0]);
        sessionEnd = Long.parseLong(params[1]);
    }

    public long getSessionStart () {
        return sessionStart;
    }

    public long getSessionEnd () {
        return sessionEnd;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_MODIFY_SESSION",
                Long.toString(sessionStart),
                Long.toString(sessionEnd));
    }
}
