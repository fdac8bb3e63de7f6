/*
 * Logs the user out in two steps: it cancels any running sync, then sends the logout action to the
 * games service.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class LogoutController {

    private GamesManager core;

    public LogoutController(GamesManager core) {
        this.core = core;
    }


    public void logout() {
        core.cancelSync();
        core.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_LOGOUT"));
    }
}
