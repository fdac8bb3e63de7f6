/*
 * Carries a username and password to the service: toMessage packs them as the extras of an
 * ACTION_AUTHENTICATE broadcast intent, and the package-private constructor unpacks them on the
 * receiving side.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class LoginRequest {

    private String username;
    private String password;

    public LoginRequest (String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Extra 0 is the username and extra 1 the password, as toMessage wrote them.
     */
    LoginRequest (BroadcastIntent intent) {
        // The intent must carry at least two extras; a shorter array throws
        // ArrayIndexOutOfBoundsException at the index below.
        String[] params = intent.getExtras();
        username = params[0];
        password = params[1];
    }

    public String getUsername () {
        return username;
    }

    public String getPassword () {
        return password;
    }

    public BroadcastIntent toMessage () {
        // The extras are given in order, username first, because the intent constructor reads them
        // by index.
        return new BroadcastIntent("com.soltevex.teamleader.ACTION_AUTHENTICATE", username, password);
    }
}
