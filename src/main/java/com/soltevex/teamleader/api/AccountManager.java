/*
 * Runs authenticated API requests and keeps the session they depend on. Every request gets the
 * current session token as an auth-token header. A 401 answer starts a login with the stored
 * credentials and one retry, and a login the server rejects wipes the session and every synced
 * table through clearSyncedData. login is the only place that stores a session, credentials and
 * the game list, and sendRequest wraps a CacheableRequest with cache and response hooks around the
 * same retry path.
 */
package com.soltevex.teamleader.api;

import android.content.res.Resources;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.ContactDiscipline;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.EventDiscipline;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.model.LocationDiscipline;
import com.soltevex.teamleader.model.Notification;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.model.ResourceCache;
import com.soltevex.teamleader.model.ResourceDiscipline;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.ApiException;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.net.HttpClient;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.storage.FileStorage;

import java.net.HttpURLConnection;

/**
 * Runs authenticated requests, re-logging in on a 401, and owns the wipe of all synced data.
 */
public class AccountManager {

    private HttpClient api;
    private SessionStore session;
    /**
     * Hands out batches that delete and insert rows by content URI; every table write here goes
     * through one batch committed once.
     */
    private ContentGateway gateway;
    private FileStorage files;
    private AuthClient authenticator;

    public AccountManager(
            HttpClient api,
            SessionStore session,
            ContentGateway gateway,
            FileStorage files,
            AuthClient authenticator) {
        this.api = api;
        this.session = session;
        this.gateway = gateway;
        this.files = files;
        this.authenticator = authenticator;
    }

    /**
     * Reads the token on every call, so a retry after a fresh login carries the new token. An
     * ApiException becomes an empty ApiResponse instead of propagating.
     */
    private ApiResponse executeRequest(ApiRequest apiRequest) {
        apiRequest.addHeader("auth-token", session.getSessionToken());
        try {
            return api.execute(apiRequest);
        } catch (ApiException e) {
            // A failed call yields a new ApiResponse, and executeWithReauth then compares that
            // response's default status code with 401.
            return new ApiResponse();
        }
    }

    /**
     * Only a 401 triggers reauthentication, and the request is retried at most once. A second 401
     * is returned as is.
     */
    private ApiResponse executeWithReauth(ApiRequest apiRequest) {

        ApiResponse response = executeRequest(apiRequest);

        if (HttpURLConnection.HTTP_UNAUTHORIZED == response.statusCode) {
            AuthStatus authStatus = new AuthStatus();
            // Without stored credentials, no login is attempted and the default AuthStatus decides
            // the branch below.
            if (session.getEmail() != null && session.getPassword() != null) {
                // On success login stores the new token, which executeRequest reads for the retry;
                // on failure it has already cleared the session itself.
                authStatus = login(session.getEmail(), session.getPassword());
            }
            if (authStatus.sessionValid) {
                response = executeRequest(apiRequest);
            } else if (authStatus.httpOk) {
                // reauthentication was rejected: clear the session and all synced data
                clearSyncedData();
            } else {
                // reauthentication got no usable answer from the server
                response = new ApiResponse();
            }
        }

        // After a rejected login the caller still gets the original 401 response, while the local
        // data is already gone.
        return response;
    }

    public static String getPasswordResetUrl(Resources resources) {
        // Returns a string resource, as the two getters below also do.
        return resources.getString(R.string.password_reset_url);
    }

    public static String getPrivacyUrl(Resources resources) {
        return resources.getString(R.string.privacy_url);
    }

    public static String getTermsUrl(Resources resources) {
        return resources.getString(R.string.terms_url);
    }


    /**
     * On success, stores the session fields and credentials and replaces the Game table with the
     * returned games. On failure, clears the session, so later 401s cannot reauthenticate.
     */
    public AuthStatus login(String email, String password) {
        // The authenticator makes the call through the same HttpClient directly, so a login never
        // passes through executeWithReauth and cannot loop into another reauthentication.
        AuthResult authResult = authenticator.login(api, email, password);
        AuthStatus authStatus = new AuthStatus(authResult);

        if (authStatus.sessionValid) {

            session.setSessionToken(authResult.sessionToken);
            session.setUserId(authResult.account);
            session.setCredentials(email, password);
            session.setGameId(authResult.currentGame.gamesId);

            // Delete before insert in one batch, so the stored game list matches this login
            // exactly.
            ContentGateway.Batch batch = gateway.batch();
            batch.delete(Game.contentUri);
            batch.insertAll(authResult.games);
            batch.commit();

        } else {
            session.clear();
        }

        return authStatus;
    }


    public AuthStatus sendRequest(CacheableRequest request) {
        // touchCache runs before the network call, and onResponse runs after it with the final
        // response, whether retried or not.
        request.touchCache();
        ApiResponse response = executeWithReauth(request.asRequest());
        request.onResponse(response);
        // Built from the request and the final response, so a 401 that survived reauthentication
        // reaches the caller unchanged.
        return new AuthStatus(request, response);
    }

    /**
     * Removes the resource cache directory, the session and every synced table. A table added to
     * the sync must be added to this batch, or its rows survive a logout.
     */
    public void clearSyncedData() {
        // Files under ResourceCache's directory are removed along with the ResourceCache rows
        // deleted below.
        files.delete(ResourceCache.getDirectoryName());
        session.clear();

        ContentGateway.Batch batch = gateway.batch();
        batch.delete(Game.contentUri);
        batch.delete(GameContact.contentUri);
        batch.delete(GameConfig.contentUri);
        batch.delete(Contact.contentUri);
        batch.delete(Discipline.contentUri);
        batch.delete(ContactDiscipline.contentUri);
        batch.delete(Notification.contentUri);
        batch.delete(Location.contentUri);
        batch.delete(LocationDiscipline.contentUri);
        batch.delete(TeamMovement.CONTENT_URI);
        batch.delete(TransportationMode.CONTENT_URI);
        batch.delete(Event.contentUri);
        batch.delete(EventDiscipline.contentUri);
        batch.delete(Resource.contentUri);
        batch.delete(ResourceDiscipline.contentUri);
        batch.delete(ResourceCache.contentUri);
        batch.delete(AppUser.contentUri);
        batch.delete(UserGame.CONTENT_URI);
        batch.delete(UserDiscipline.CONTENT_URI);
        batch.delete(Survey.contentUri);
        batch.delete(SurveyResponse.CONTENT_URI);
        // All the deletes above are queued in one batch and take effect together on commit.
        batch.commit();
    }

}
