/*
 * Summarizes a request outcome in four public fields. It is built either from a login AuthResult
 * or from a CacheableRequest together with its ApiResponse.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.ApiResponse;

import java.net.HttpURLConnection;

public class AuthStatus {
    public boolean authenticated;
    public boolean httpOk;
    public boolean sessionValid;
    public String errorMessage;

    public AuthStatus() {}

    public AuthStatus(AuthResult authResult) {
        // After a login, sessionValid simply mirrors authenticated.
        authenticated = sessionValid = authResult.authenticated;
        httpOk = authResult.httpOk;
        errorMessage = authResult.errorMessage;
    }

    public AuthStatus(CacheableRequest request, ApiResponse response) {
        final int statusCode = response.statusCode;
        httpOk = (HttpURLConnection.HTTP_OK == statusCode);
        // Only a 401 marks the session invalid; a 500, for example, leaves sessionValid true while
        // httpOk is false.
        sessionValid = (HttpURLConnection.HTTP_UNAUTHORIZED != statusCode);
        authenticated = request.isSuccessful();
        errorMessage = request.getErrorMessage();
    }
}
