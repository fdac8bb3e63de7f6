/*
 * Reads a login response into a token, an error message, the signed-in contact, a single game and
 * a list of games. The nested "user" and "game" objects go to a ContactReader and a GameParser
 * whose end listeners publish each finished result. The "games" array uses a separate GameParser
 * with its own end listener, so array elements go to games and never to game. The start listener
 * resets error, token and contact at each new object, but game and games change only through their
 * own readers.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

class LoginParser extends JsonObjectReader {

    private String error;
    private String token;
    private Contact contact;
    private ContactReader userParser;
    private List<Game> games;
    private GameParser gameParser;
    private Game game;

    LoginParser() {
        this.userParser = new ContactReader();
        this.gameParser = new GameParser();
        this.games = new ArrayList<>();
        bindFields();
    }

    private void bindFields() {
        setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader element) {
                // game is not cleared here, so reusing this parser for a response without a "game"
                // object would keep the previous game.
                error = null;
                token = null;
                contact = null;
            }
        });
        putField("token", new StringField() {
            @Override
            public void setString(String name, String value) {
                token = value;
            }
        });
        putField("error", new StringField() {
            @Override
            public void setString(String name, String value) {
                error = value;
            }
        });

        putObject("user", userParser);
        userParser.setEndListener(new ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader element) {
                contact = userParser.getContact();
            }
        });

        putObject("game", gameParser);
        gameParser.setEndListener(new ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader element) {
                game = gameParser.getGame();
            }
        });

        JsonArrayReader gamesReader = new JsonArrayReader();
        putArray("games", gamesReader);
        gamesReader.setStartListener(new JsonArrayReader.ArrayStartListener() {
            @Override
            public void onArrayStart(JsonArrayReader array) {
                // Clearing at array start means games holds only the latest array; a response
                // without "games" leaves the list as it was.
                games.clear();
            }
        });

        final GameParser gameItem = new GameParser();
        gameItem.setEndListener(new ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader element) {
                games.add(gameItem.getGame());
            }
        });
        gamesReader.setElementReader(gameItem);
    }

    boolean hasContactAndGame() {
        // Both ids must be positive: a missing user or game object fails the check, as does a
        // contact whose contactId is 0.
        return contact != null && contact.contactId > 0 &&
                game != null && game.gamesId > 0;
    }

    public String getError() {
        return error;
    }

    Game getGame() {
        return game;
    }

    String getToken() {
        return token;
    }

    Contact getContact() {
        return contact;
    }

    /**
     * Returns the live list, which a later "games" array clears and refills.
     */
    List<Game> getGames() {
        return games;
    }

}
