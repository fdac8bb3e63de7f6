/*
 * Wraps a device token in a register-device broadcast. The token is the only extra: toMessage
 * writes it and the intent constructor reads it back unchanged.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class RegisterDevice {
    private String token;

    public RegisterDevice (String token) {
        this.token = token;
    }

    public RegisterDevice (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        token = params[0];
    }

    public String getToken () {
        return token;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent("com.soltevex.teamleader.ACTION_REGISTER_DEVICE", token);
    }
}
