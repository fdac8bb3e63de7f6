/*
 * Reads one app-user JSON object into an AppUser, including its "games" array as UserGame
 * memberships. The outer start listener creates a fresh AppUser. Each game element's start
 * listener creates a UserGame and adds it to that AppUser's memberships right away, so the inner
 * field setters fill in an entry already in the list. Both readers keep their current target in a
 * field, and each setter writes through it.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

public class UserAppParser extends JsonObjectReader {
    /**
     * Null until the first object starts, so getAppUser returns null when no app-user object was
     * read.
     */
    private AppUser appUser;
    private UserGame userGame;

    public UserAppParser() {
        bindFields();
    }

    private void bindFields() {
        setStartListener(element -> {
            // Must run before any field or the games array, because every setter and the
            // membership start listener dereference appUser.
            createAppUser(element);
        });
        putField("appUserId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                appUser.appUserId = value;
            }
        });
        putField("appId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                appUser.appId = value;
            }
        });
        putField("appKey", new StringField() {
            @Override
            public void setString(String name, String value) {
                appUser.appKey = value;
            }
        });
        putField("appUserToken", new StringField() {
            @Override
            public void setString(String name, String value) {
                appUser.token = value;
            }
        });
        putField("permissions", new StringField() {
            @Override
            public void setString(String name, String value) {
                appUser.permissions = value;
            }
        });

        JsonArrayReader gamesReader = new JsonArrayReader();
        putArray("games", gamesReader);
        final JsonObjectReader gameReader = new JsonObjectReader();
        gamesReader.setElementReader(gameReader);
        gameReader.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader element) {
                // Create new user game, add to the app user's memberships
                userGame = new UserGame();
                // Added at element start rather than end, so an element that stops partway still
                // leaves a partly filled UserGame in memberships; memberships must already be a
                // non-null list on a new AppUser.
                appUser.memberships.add(userGame);
            }
        });
        gameReader.putField("userGameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                userGame.id = value;
            }
        });
        gameReader.putField("appUserId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                userGame.appUserId = value;
            }
        });
        gameReader.putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                userGame.gameId = value;
            }
        });
        // The same "permissions" key exists on the outer object, but this one is registered on the
        // nested game reader, so it fills userGame rather than appUser.
        gameReader.putField("permissions", new StringField() {
            @Override
            public void setString(String name, String value) {
                userGame.permissions = value;
            }
        });
    }

    private void createAppUser(JsonObjectReader element) {
        appUser = new AppUser();
    }

    public AppUser getAppUser() {
        return appUser;
    }

}
