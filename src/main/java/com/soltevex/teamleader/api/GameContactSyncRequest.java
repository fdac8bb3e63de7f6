/*
 * Turns a game-contacts response into stored rows. parseBody reads the body with a new
 * GameContactListParser. storeGameContacts runs only when that parser is loaded, and it queues a
 * delete of the session game's rows, then the inserts and one commit.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;

/**
 * Fetches game contacts and replaces this game's stored contacts with the server's list.
 */
public class GameContactSyncRequest extends SimpleRequest {

    private ContentGateway client;
    private SessionStore session;

    public GameContactSyncRequest(ContentGateway client,
                                  SessionStore session) {
        super("https://api.example/app/api/gameContacts");
        this.client = client;
        this.session = session;
    }

    /**
     * The delete is queued before the insert in one batch. Rows of the session's game are
     * replaced, and other games keep theirs.
     */
    private void storeGameContacts(GameContactListParser contactParser) {
        ContentGateway.Batch batch = client.batch();
        // Read at store time, so the rows deleted are those of whatever game the session holds
        // then.
        String gamesId = Long.toString(session.getGameId());
        batch.deleteWhere(GameContact.contentUri,
                Selection.equalTo("game_contact_games_id", gamesId));
        // An empty list still runs the delete, so the game ends up with no stored contacts.
        batch.insertAll(contactParser.getGameContacts());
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
        // Always true. A body that never loads is skipped without being reported.
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        // A new parser for each response, so no items from an earlier call are inserted again.
        GameContactListParser contactParser = new GameContactListParser();
        contactParser.readObject(reader);
        // If the "gameContacts" array never closed, nothing is written and the stored contacts
        // remain.
        if (contactParser.isLoaded()) {
            storeGameContacts(contactParser);
        }
    }
}
