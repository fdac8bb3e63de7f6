/*
 * Sends the login POST and reads the JSON reply. buildJsonBody writes the constructor arguments
 * into the body. parseBody passes the reply to a LoginParser and copies its token, contact,
 * current game, game list and error into fields. The package-private getters return these fields
 * to AuthClient, and they hold their defaults until parseBody has run.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends JsonRequest {
    private String appKey;
    private boolean authenticated;
    private Game currentGame;
    private List<Game> games;
    private long gameId;
    private Locale locale;
    private String password;
    private String errorMessage;
    private String sessionToken;
    private String username;
    private Contact account;

    AuthRequest(String appKey, String username, String password, Locale locale, long gameId) {
        super("https://api.example/service/api/auth");
        setMethod(ApiRequest.HttpMethod.POST);
        this.appKey = appKey;
        this.username = username;
        this.password = password;
        this.locale = locale;
        this.gameId = gameId;
        // Starts as an empty list so getGames returns a list even when parseBody never runs;
        // parseBody replaces it with the parser's list.
        this.games = new ArrayList<>();
    }

    @Override
    public String buildJsonBody(JSONObject body) throws JSONException {
        body.put("appKey", appKey);
        body.put("username", username);
        body.put("password", password);
        // locale must be non-null; its toString gives forms such as "en_US".
        body.put("locale", locale.toString());
        // A gameId of 0 or below leaves the "gameId" key out of the body entirely.
        if (gameId > 0)
            body.put("gameId", gameId);
        return body.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void parseBody(final JsonReader reader) throws IOException {
        LoginParser root = new LoginParser();
        root.readObject(reader);

        // authenticated comes from the parser's hasContactAndGame result, not from the HTTP
        // status.
        authenticated = root.hasContactAndGame();
        errorMessage = root.getError();
        sessionToken = root.getToken();
        account = root.getContact();
        currentGame = root.getGame();
        games = root.getGames();
    }

    Game getCurrentGame() {
        return currentGame;
    }

    String getSessionToken() {
        return sessionToken;
    }

    Contact getAccount() {
        return account;
    }

    List<Game> getGames() {
        return games;
    }

    boolean isAuthenticated() {
        return authenticated;
    }
}
