package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class ModifySession {

    private final long gameId;
    private final long viewAppUserId;

    public ModifySession (long gameId, long viewAppUserId) {
        this.gameId = gameId;
        this.viewAppUserId = viewAppUserId;
    }

    /**
     * Expects extras in toMessage order, game id then view-as user id, both as decimal longs;
     * Long.parseLong throws on anything else.
     */
    ModifySession (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        gameId = Long.parseLong(params[0]);
        viewAppUserId = Long.parseLong(params[1]);
    }

    public long getGameId () {
        return gameId;
    }

    public long getViewAppUserId () {
        return viewAppUserId;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_MODIFY_SESSION",
                Long.toString(gameId),
                Long.toString(viewAppUserId));
    }
}
