/*
 * Sends a PUT to "api/session" to switch the current game and viewed user, then writes both ids
 * into SessionStore. Ids of 0 or below are left out of the body. The parser reads "session.gameId"
 * and "session.viewAppUserId" from the reply into the same fields that onResponse writes to the
 * store.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.net.JsonObjectReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest extends JsonApiRequest {
    private long gameId;
    private final SessionStore store;
    private long viewAppUserId;

    public SessionRequest(SessionStore store, long gameId, long viewAppUserId) {
        super("api/session");
        setMethod(ApiRequest.HttpMethod.PUT);
        this.store = store;
        this.gameId = gameId;
        this.viewAppUserId = viewAppUserId;
        try {
            JSONObject body = new JSONObject();
            if (gameId > 0) {
                body.put("gameId", gameId);
            }
            if (viewAppUserId > 0) {
                body.put("viewAppUserId", viewAppUserId);
            }
            setBody(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        // super.onResponse runs first; after it both ids are stored without response.statusCode
        // being checked.
        super.onResponse(response);
        store.setGameId(gameId);
        store.setViewAppUserId(viewAppUserId);
    }

    @Override
    public boolean isSuccessful() {
        // Always true, so any status counts as success for callers of isSuccessful.
        return true;
    }

    @Override
    protected JsonObjectReader defineParser() {
        JsonObjectReader root = super.defineParser();
        JsonObjectReader sessionParser = new JsonObjectReader();
        // The ids sit inside a nested "session" object in the reply, so {"session":{"gameId":5}}
        // sets gameId to 5. Keys outside it are left to the parser from super.
        root.putObject("session", sessionParser);
        sessionParser.putField("gameId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                gameId = value;
            }
        });
        sessionParser.putField("viewAppUserId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                viewAppUserId = value;
            }
        });
        return root;
    }
}
