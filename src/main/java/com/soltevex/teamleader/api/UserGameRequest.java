/*
 * Fetches one membership by id and replaces its stored rows. parseBody reads the reply's
 * "userGame" object with a UserGameParser. storeUserGame then deletes the old UserGame and
 * UserDiscipline rows for the requested id, inserts the parsed ones and commits the batch.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;

public class UserGameRequest extends SimpleRequest {
    private ContentGateway client;
    private long userGameId;

    public UserGameRequest(long userGameId, ContentGateway client) {
        super("https://api.example/service/api/users/userGames/" + userGameId);
        this.userGameId = userGameId;
        this.client = client;
    }

    private void storeUserGame(final UserGameParser parser) {
        ContentGateway.Batch batch = client.batch();
        // The deletes use the id given to the constructor, not the parsed one; with id 12, for
        // example, rows whose user_game_id is "12" are removed.
        batch.deleteWhere(UserGame.CONTENT_URI, Selection.equalTo("user_game_id", Long.toString(userGameId)));
        batch.deleteWhere(UserDiscipline.CONTENT_URI, Selection.equalTo("user_discipline_user_game_id", Long.toString(userGameId)));
        UserGame userGame = parser.getUserGame();
        // A reply without a "userGame" object leaves getUserGame null, so the batch only deletes
        // and the membership is removed locally.
        if (userGame != null) {
            batch.insert(userGame);
            for (UserDiscipline userDiscipline : userGame.disciplines) {
                batch.insert(userDiscipline);
            }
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
        // Always reports success, and getErrorMessage returns null.
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        UserGameParser userGameParser = new UserGameParser();
        JsonObjectReader rootParser = new JsonObjectReader();
        rootParser.putObject("userGame", userGameParser);
        // storeUserGame runs after every parse, with no success check in between.
        rootParser.readObject(reader);
        storeUserGame(userGameParser);
    }
}
