/*
 * Carries a command's outcome across the service boundary. The service builds it from an
 * AuthStatus, toMessage flattens it into a BroadcastIntent with string extras, and the receiving
 * screen rebuilds it from that intent. The BroadcastIntent constructor and toMessage must agree on
 * the order of the extras.
 */
package com.soltevex.teamleader.service;

import android.text.TextUtils;

import com.soltevex.teamleader.api.AuthStatus;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

/**
 * The outcome of one command, broadcast by the service under the command's own action: whether
 * the request succeeded, whether the server answered at all (false means a network failure), and
 * the server's error text. The screens read it under several names.
 */
public class CommandResult {

    private String action;
    private boolean success;
    private boolean answered;
    private String message;

    CommandResult (String action, AuthStatus status) {
        this.action = action;
        success = status.authenticated;
        answered = status.httpOk;
        message = status.errorMessage;
    }

    /**
     * Extras in toMessage order: success and answered as "true"/"false", then the error text,
     * which may be null.
     */
    public CommandResult (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        action = intent.getAction();
        // parseBoolean gives false for anything other than "true" in any letter case, null
        // included.
        success = Boolean.parseBoolean(params[0]);
        answered = Boolean.parseBoolean(params[1]);
        message = params[2];
    }

    public boolean isAuthenticated () { return success; }

    public boolean isSuccess () { return success; }

    public boolean isSuccessful () { return success; }

    public boolean isCompleted () { return success; }

    public boolean hasResponse () { return answered; }

    /**
     * Null text and empty text both count as no message.
     */
    public boolean hasErrorMessage () { return !TextUtils.isEmpty(message); }

    public String getErrorMessage () { return message; }

    public String getMessage () { return message; }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(action,
                Boolean.toString(success),
                Boolean.toString(answered),
                message);
    }
}
