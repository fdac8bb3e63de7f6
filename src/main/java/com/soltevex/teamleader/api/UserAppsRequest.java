/*
 * Fetches one app user by id and replaces that user's local rows with the response. parseBody
 * reads the body's "userApp" object through UserAppParser. storeAppUser then deletes the app-user,
 * user-game and user-discipline rows keyed on the id given to the constructor. It inserts the
 * parsed AppUser and each of its memberships, all in one batch.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;

public class UserAppsRequest extends SimpleRequest {

    private long userAppId;
    private ContentGateway client;

    public UserAppsRequest(long userAppId, ContentGateway client) {
        super("https://backend.example/service/api/users/userApps/" + userAppId);
        this.userAppId = userAppId;
        this.client = client;
    }

    private void storeAppUser(UserAppParser parser) {
        ContentGateway.Batch batch = client.batch();
        // Deletes are keyed on the constructor's userAppId rather than on any id read from the
        // body.
        batch.deleteWhere(AppUser.contentUri,
                Selection.equalTo("app_user_id", Long.toString(userAppId)));
        batch.deleteWhere(UserGame.CONTENT_URI,
                Selection.equalTo("user_game_app_user_id", Long.toString(userAppId)));
        // User disciplines are deleted but none are inserted here, so this batch leaves that table
        // without rows for the user.
        batch.deleteWhere(UserDiscipline.CONTENT_URI,
                Selection.equalTo("user_discipline_app_user_id", Long.toString(userAppId)));
        AppUser appUser = parser.getAppUser();
        batch.insert(appUser);
        for (UserGame userGame : appUser.memberships) {
            batch.insert(userGame);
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
        UserAppParser parser = new UserAppParser();
        JsonObjectReader dataParser = new JsonObjectReader();
        dataParser.putObject("userApp", parser);
        dataParser.readObject(reader);
        storeAppUser(parser);
    }

}
