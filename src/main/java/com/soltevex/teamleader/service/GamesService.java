/*
 * Takes command intents whose actions all start with one shared prefix, turns each into one or
 * more API requests and replies with a CommandResult under the same action. handle runs the
 * commands that need several requests or extra steps itself, and request maps every other command
 * to a single CacheableRequest, reading its parameters through that command's message class. Every
 * request goes through the AccountManager built in onCreate, which shares the session store,
 * content gateway and file storage with the requests. A command with no mapping throws
 * IllegalArgumentException, and then no reply is sent.
 */
package com.soltevex.teamleader.service;

import android.provider.Settings;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.AccountManager;
import com.soltevex.teamleader.api.AppConfigRequest;
import com.soltevex.teamleader.api.AuthClient;
import com.soltevex.teamleader.api.AuthStatus;
import com.soltevex.teamleader.api.CacheableRequest;
import com.soltevex.teamleader.api.ContactsSyncRequest;
import com.soltevex.teamleader.api.DeviceRegisterRequest;
import com.soltevex.teamleader.api.DispatchRequest;
import com.soltevex.teamleader.api.EventDeleteRequest;
import com.soltevex.teamleader.api.EventRequest;
import com.soltevex.teamleader.api.EventSyncRequest;
import com.soltevex.teamleader.api.GameConfigRequest;
import com.soltevex.teamleader.api.GameContactSyncRequest;
import com.soltevex.teamleader.api.GamesRequest;
import com.soltevex.teamleader.api.JsonApiRequest;
import com.soltevex.teamleader.api.ListSyncRequest;
import com.soltevex.teamleader.api.LocationsRequest;
import com.soltevex.teamleader.api.NotificationRequest;
import com.soltevex.teamleader.api.NotificationsReader;
import com.soltevex.teamleader.api.ResourceAccessRequest;
import com.soltevex.teamleader.api.ResourceDownloadRequest;
import com.soltevex.teamleader.api.ResourcesSyncRequest;
import com.soltevex.teamleader.api.SessionRequest;
import com.soltevex.teamleader.api.SessionStore;
import com.soltevex.teamleader.api.SurveyResponseDeleteRequest;
import com.soltevex.teamleader.api.SurveyResponseSyncRequest;
import com.soltevex.teamleader.api.SurveySyncRequest;
import com.soltevex.teamleader.api.TeamMovementExportRequest;
import com.soltevex.teamleader.api.TeamMovementParser;
import com.soltevex.teamleader.api.TeamMovementRequest;
import com.soltevex.teamleader.api.TeamMovementUpdateRequest;
import com.soltevex.teamleader.api.TransportationModesReader;
import com.soltevex.teamleader.api.UnregisterDeviceRequest;
import com.soltevex.teamleader.api.UpdateContactRequest;
import com.soltevex.teamleader.api.UserAppsRequest;
import com.soltevex.teamleader.api.UserGameRequest;
import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.Notification;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.net.HttpClient;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.query.UserQuery;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastService;
import com.soltevex.teamleader.storage.LocalFileStorage;
import com.soltevex.teamleader.storage.SharedPreferencesStore;

import java.util.Locale;

/**
 * Runs the app's requests, one command intent at a time: each goes through AccountManager (which
 * logs in again once on a 401), and its outcome is broadcast back under the command's own action
 * as a CommandResult.
 */
public class GamesService extends BroadcastService {

    /**
     * Every action handled here starts with this prefix, and handle strips it to get the command
     * name: ACTION_SYNC_EVENTS becomes SYNC_EVENTS.
     */
    private static final String PREFIX = "com.soltevex.teamleader.ACTION_";

    private SessionStore session;
    private ContentGateway gateway;
    private LocalFileStorage files;
    private AccountManager accounts;
    private String appKey;
    private String deviceId;

    public GamesService () {
        this("GamesService");
    }

    protected GamesService (String name) {
        super(name);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // These fields are set here and not in the constructor because a service's Context can
        // only be used once the service has been created.
        session = new SessionStore(new SharedPreferencesStore(this));
        gateway = new ContentGateway(getContentResolver());
        files = new LocalFileStorage(this);
        appKey = getString(R.string.app_key);
        // ANDROID_ID identifies this device to the server in the device registration,
        // unregistration and app config requests.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        accounts = new AccountManager(new HttpClient(), session, gateway, files,
                new AuthClient(appKey, Locale.getDefault(), session.getGameId()));
    }

    @Override
    protected void handle (BroadcastIntent intent) {
        // The action must start with PREFIX; a shorter action makes substring throw
        // StringIndexOutOfBoundsException.
        String command = intent.getAction().substring(PREFIX.length());
        AuthStatus status;
        switch (command) {
            case "AUTHENTICATE":
                LoginRequest login = new LoginRequest(intent);
                status = accounts.login(login.getUsername(), login.getPassword());
                // A token that arrived before sign-in is registered now, as log out unregisters it.
                String token = session.getRegistrationToken();
                if (status.authenticated && token != null) {
                    // The status of the registration isn't kept, so the reply reports only the
                    // login.
                    accounts.sendRequest(new DeviceRegisterRequest(appKey, deviceId, token));
                }
                break;
            case "LOGOUT":
                // Unregistered while the session is still there to authorise it.
                status = accounts.sendRequest(new UnregisterDeviceRequest(
                        deviceId, session.getRegistrationToken(), appKey));
                // Local data is cleared whatever the unregister request returned, and the reply
                // carries that request's status.
                accounts.clearSyncedData();
                break;
            case "SYNC_GAMES":
                // The user's memberships come without disciplines; each membership's own request
                // brings them.
                accounts.sendRequest(new GamesRequest(gateway));
                // The loop below reads the user's app users back through the gateway after this
                // sync.
                status = accounts.sendRequest(new UserAppsRequest(session.getUserId(), gateway));
                for (AppUser user : new UserQuery(session.getUserId()).load(gateway)) {
                    for (UserGame membership : user.memberships) {
                        // Each request overwrites status, so the reply reports the request for the
                        // last membership, or UserAppsRequest's when there are no memberships.
                        status = accounts.sendRequest(new UserGameRequest(membership.id, gateway));
                    }
                }
                break;
            case "SET_ALL_NOTIFICATIONS_READ":
                // The list is fetched again for the new statuses, without the SYNC_NOTIFICATIONS
                // reply, which would make the notification screen ask for this again.
                status = accounts.sendRequest(new JsonApiRequest("api/notifications/read"));
                accounts.sendRequest(request("SYNC_NOTIFICATIONS", intent));
                break;
            default:
                // Every other command is one request built by request(), and its status becomes
                // the reply.
                status = accounts.sendRequest(request(command, intent));
        }
        // The reply reuses the whole incoming action, so a screen waiting on a command receives
        // only that command's results.
        send(new CommandResult(intent.getAction(), status).toMessage());
    }

    /**
     * Builds the single request for a command and reads its parameters through the matching
     * message class, whose constructor reads the intent's extras in its own order.
     */
    private CacheableRequest request (String command, BroadcastIntent intent) {
        switch (command) {
            case "SYNC_APP_CONFIGS":
                return new AppConfigRequest(gateway, deviceId);
            case "MODIFY_SESSION":
                ModifySession modify = new ModifySession(intent);
                // Both ids come from the intent and go to SessionRequest together with the session
                // store.
                return new SessionRequest(session, modify.getGameId(), modify.getViewAppUserId());
            case "SYNC_GAMES_CONFIG":
                return new GameConfigRequest(gateway);
            case "SYNC_NOTIFICATIONS":
                return new ListSyncRequest("api/notifications", Notification.contentUri, null,
                        new NotificationsReader(), gateway, session);
            case "SYNC_CONTACTS":
                return new ContactsSyncRequest(gateway, session);
            case "SYNC_GAME_CONTACTS":
                return new GameContactSyncRequest(gateway, session);
            case "UPDATE_CONTACT":
                // The team id doesn't travel in the intent; the contact is the current team's.
                Contact contact = new UpdateContact(intent).getContact();
                contact.gamesId = session.getGameId();
                return new UpdateContactRequest(contact, gateway);
            case "SYNC_LOCATIONS":
                return new LocationsRequest(gateway, session);
            case "SYNC_EVENTS":
                return new EventSyncRequest(gateway, session);
            case "MODIFY_EVENT":
                Event event = new ModifyEvent(intent).getEvent();
                // Like a contact, the event is given the current game id from the session before
                // it is sent.
                event.gamesId = session.getGameId();
                return new EventRequest(event, gateway);
            case "DELETE_EVENT":
                return new EventDeleteRequest(new DeleteEvent(intent).getEventId(), gateway);
            case "SYNC_RESOURCES":
                return new ResourcesSyncRequest(gateway, session);
            case "REPORT_RESOURCE_ACCESS":
                return new ResourceAccessRequest(new ReportResourceAccess(intent).getResourceId(), gateway);
            case "CACHE_RESOURCE":
                // The file storage is passed along so the download is written to the local cache.
                return new ResourceDownloadRequest(new FileDownloadRequest(intent).getResourceId(), gateway, files);
            case "SYNC_SURVEYS":
                return new SurveySyncRequest(gateway, session);
            case "SYNC_SURVEY_RESPONSES":
                return new SurveyResponseSyncRequest(gateway, session);
            case "DELETE_SURVEY_RESPONSE":
                return new SurveyResponseDeleteRequest(new DeleteSurveyResponse(intent).getResponseId(), gateway);
            case "SEND_NOTIFICATION":
                return new NotificationRequest(new SendNotification(intent).getNotification());
            case "SEND_DISPATCH_REQUEST":
                return new DispatchRequest(new SendDispatchRequest(intent).getDispatch());
            case "SYNC_TEAM_MOVEMENTS":
                // This uses the same list sync as notifications, but passes a games id column
                // name, which the notification and transportation mode syncs leave null.
                return new ListSyncRequest("api/teamMovements", TeamMovement.CONTENT_URI,
                        "team_movement_games_id", new TeamMovementParser(), gateway, session);
            case "SUBMIT_TEAM_MOVEMENT":
                TeamMovement movement = new SubmitTeamMovement(intent).getMovement();
                // Movements with an id above 0 go to TeamMovementUpdateRequest; any other id, such
                // as 0, goes to TeamMovementRequest.
                return movement.id > 0 ? new TeamMovementUpdateRequest(movement) : new TeamMovementRequest(movement);
            case "EXPORT_TEAM_MOVEMENTS":
                return new TeamMovementExportRequest(new TeamMovementExport(intent).getDate());
            case "SYNC_TRANSPORTATION_MODES":
                return new ListSyncRequest("api/transportationModes", TransportationMode.CONTENT_URI, null,
                        new TransportationModesReader(), gateway, session);
            case "REGISTER_DEVICE":
                // The token comes from the intent here, while AUTHENTICATE uses the one stored in
                // the session.
                return new DeviceRegisterRequest(appKey, deviceId, new RegisterDevice(intent).getToken());
            default:
                // This is thrown out of handle, so an unknown command gets no CommandResult.
                throw new IllegalArgumentException("no request for " + command);
        }
    }
}
