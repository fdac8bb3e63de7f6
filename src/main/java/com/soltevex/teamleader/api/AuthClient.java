/*
 * Runs one login and returns its outcome. An AuthRequest is built from the stored app key, locale
 * and game id plus the given credentials, then sent through the given HttpClient. The parsed
 * fields are copied from that request into a fresh AuthResult. The request object both builds the
 * body and keeps the parsed reply, so the fields are read from it only after execute returns.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.ApiException;
import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.net.HttpClient;

import java.net.HttpURLConnection;
import java.util.Locale;

public class AuthClient {
    private String appKey;

    private long gameId;

    private Locale locale;

    public AuthClient(String appKey, Locale locale, long gameId) {
        this.appKey = appKey;
        this.locale = locale;
        this.gameId = gameId;
    }

    /**
     * If execute throws ApiException, the exception is swallowed and the caller gets an AuthResult
     * with its defaults: httpOk and authenticated false, token null, games empty.
     */
    public AuthResult login(HttpClient client, String username, String password) {
        AuthResult result = new AuthResult();
        AuthRequest request = new AuthRequest(appKey, username, password, locale, gameId);
        try {
            ApiResponse response = client.execute(request);
            // httpOk depends only on the status code, while authenticated comes from the parsed
            // body, so the two can differ.
            result.httpOk = (HttpURLConnection.HTTP_OK == response.statusCode);
            result.errorMessage = request.getErrorMessage();
            result.sessionToken = request.getSessionToken();
            result.account = request.getAccount();
            result.currentGame = request.getCurrentGame();
            result.authenticated = request.isAuthenticated();
            result.games = request.getGames();
        } catch (ApiException ignored) {
        }

        return result;
    }
}
