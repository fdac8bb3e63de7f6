/*
 * Downloads one game with its configuration entries and replaces that game's locally stored rows.
 * parseBody maps the body's "game" object to the GameParser built in the constructor, and its
 * "gameConfigs" array to a GameConfigParser. That parser's end listener collects each config into
 * the configs list, which is cleared when the array starts. storeGame runs only if GameParser
 * reports it finished a game object. It deletes the game row and its config rows by the game id,
 * then inserts the fresh ones in a single batch.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameConfigRequest extends SimpleRequest {
    private ContentGateway client;
    private GameParser gameParser;
    private List<GameConfig> configs;

    public GameConfigRequest(ContentGateway client) {
        super("https://backend.example/service/api/gameConfigs");
        this.client = client;
        this.gameParser = new GameParser();
        this.configs = new ArrayList<>();
    }

    private void storeGame(GameParser parser) {
        Game game = parser.getGame();
        ContentGateway.Batch batch = client.batch();
        // Both deletes are keyed on the parsed game's gamesId, so only that game's earlier rows
        // are replaced; putting them before the inserts in the same batch keeps the new rows from
        // being deleted.
        batch.deleteWhere(Game.contentUri,
                Selection.equalTo("games_id", Long.toString(game.gamesId)));
        batch.deleteWhere(GameConfig.contentUri,
                Selection.equalTo("games_config_games_id", Long.toString(game.gamesId)));
        batch.insert(game);
        batch.insertAll(configs);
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
        JsonObjectReader dataParser = new JsonObjectReader();
        dataParser.putObject("game", gameParser);
        JsonArrayReader configsReader = new JsonArrayReader();
        dataParser.putArray("gameConfigs", configsReader);

        configsReader.setStartListener(new JsonArrayReader.ArrayStartListener() {
            @Override
            public void onArrayStart(JsonArrayReader array) {
                configs.clear();
            }
        });
        final GameConfigParser configParser = new GameConfigParser();
        configParser.setEndListener(new JsonObjectReader.ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader element) {
                configs.add(configParser.getConfig());
            }
        });
        configsReader.setElementReader(configParser);

        dataParser.readObject(reader);
        // isComplete is set by the game object's end listener, so a body without a "game" object
        // stores nothing, even if configs were read.
        if (gameParser.isComplete()) {
            storeGame(gameParser);
        }
    }

}
