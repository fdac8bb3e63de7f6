/*
 * Fetches the list of games and, once the "games" array has been fully read, inserts each game
 * into local storage in a single batch.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;

import java.io.IOException;

public class GamesRequest extends SimpleRequest {
    private ContentGateway client;

    public GamesRequest(ContentGateway client) {
        super("https://backend.example/service/api/games");
        this.client = client;
    }

    private void storeGames(GamesParser parser) {
        ContentGateway.Batch batch = client.batch();
        // Rows are only inserted, never deleted first, so games missing from the response stay
        // stored; an empty array commits an empty batch.
        for (Game game : parser.getItems()) {
            batch.insert(game);
        }
        batch.commit();
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        GamesParser parser = new GamesParser();
        parser.readObject(reader);
        // isLoaded becomes true only when the "games" array ends, so a body without that array
        // stores nothing.
        if (parser.isLoaded()) {
            storeGames(parser);
        }
    }

}
