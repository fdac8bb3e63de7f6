/*
 * Reads one membership object into a UserGame and turns its "disciplines" array into
 * UserDiscipline entries in userGame.disciplines. The start listener replaces the UserGame, and
 * each key callback sets one of its properties. A nested element parser creates and appends one
 * UserDiscipline per array element. getUserGame returns the object built most recently.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

public class UserGameParser extends JsonObjectReader {
    /**
     * The discipline entry currently being filled. The discipline callbacks write here, so they
     * rely on that element's start listener having run first.
     */
    private UserDiscipline userDiscipline;
    private UserGame userGame;

    public UserGameParser() {
        defineMappings();
    }

    private void defineMappings() {
        setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader parser) {
                // Creating a new UserGame for each object keeps a reused parser from merging two
                // memberships.
                userGame = new UserGame();
            }
        });
        putField("appUserId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userGame.appUserId = value;
            }
        });
        putField("userGameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userGame.id = value;
            }
        });
        putField("gameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userGame.gameId = value;
            }
        });
        putField("permissions", new StringField() {
            @Override
            public void setString(String key, String value) {
                userGame.permissions = value;
            }
        });

        JsonArrayReader disciplinesArray = new JsonArrayReader();
        putArray("disciplines", disciplinesArray);

        JsonObjectReader disciplineParser = new JsonObjectReader();
        disciplinesArray.setElementReader(disciplineParser);
        disciplineParser.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader parser) {
                userDiscipline = new UserDiscipline();
                // userGameId is copied when the discipline starts. It therefore holds the
                // membership id only if "userGameId" came before "disciplines" in the object;
                // otherwise it gets whatever id the UserGame held at that moment.
                userDiscipline.userGameId = userGame.id;
                // The entry is appended at its start, so even a discipline element with no fields
                // appears in the list.
                userGame.disciplines.add(userDiscipline);
            }
        });
        disciplineParser.putField("appUserId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userDiscipline.appUserId = value;
            }
        });
        disciplineParser.putField("userDisciplineId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userDiscipline.id = value;
            }
        });
        disciplineParser.putField("disciplineId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                userDiscipline.disciplineId = value;
            }
        });
        disciplineParser.putField("permissions", new StringField() {
            @Override
            public void setString(String key, String value) {
                userDiscipline.permissions = value;
            }
        });
        disciplineParser.putField("hidden", new BooleanField() {
            @Override
            public void setBoolean(String key, boolean b) {
                userDiscipline.hidden = b;
            }
        });
    }

    /**
     * Null until the first object starts; after several objects only the last one is returned.
     */
    public UserGame getUserGame() {
        return userGame;
    }
}
