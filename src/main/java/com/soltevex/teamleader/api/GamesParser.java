/*
 * Reads a response object whose "games" array holds game objects, collecting each parsed Game into
 * the list that getItems returns. A single GameParser reads every element and its end listener
 * appends the finished Game. The array's end listener then marks the reader loaded through
 * ListReader's setLoaded.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class GamesParser extends ListReader<Game> {
    private List<Game> games;
    private GameParser gameParser;

    public GamesParser() {
        games = new ArrayList<>();
        gameParser = new GameParser();
        bindFields();
    }
    private void bindFields() {
        gameParser.setEndListener(new JsonObjectReader.ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader element) {
                // GameParser creates a new Game at each object start, so each list entry is a
                // distinct instance.
                games.add(gameParser.getGame());
            }
        });
        JsonArrayReader gamesReader = new JsonArrayReader();
        gamesReader.setElementReader(gameParser);
        gamesReader.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(int count, JsonArrayReader array) {
                setLoaded(true);
            }
        });
        putArray("games", gamesReader);
    }

    @Override
    public List<Game> getItems() {
        return games;
    }

}
