/*
 * Drives GamesService the way screens do: each command is a BroadcastIntent started as a service,
 * and the reply comes back as a broadcast with the same action. One shared receiver catches it and
 * it is read back as a CommandResult. Tests then check the side effects in the session preferences
 * and the content provider. Almost every case logs in first, because later commands rely on the
 * session that login writes.
 */
package com.soltevex.teamleader.service;

import android.app.Application;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltevex.teamleader.GamesApplication;
import com.soltevex.teamleader.ServiceRunner;
import com.soltevex.teamleader.api.SessionStore;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.query.ContactInfoQuery;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.query.EventQuery;
import com.soltevex.teamleader.query.GamesQuery;
import com.soltevex.teamleader.query.TeamMovementQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;
import com.soltevex.teamleader.service.broadcast.ServiceStarter;
import com.soltevex.teamleader.storage.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Commands sent the way the screens send them, run through the real GamesService against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesServiceTest {

    /**
     * Joined with a command name to form the action that both the command and its reply carry.
     */
    private static final String ACTION = "com.soltevex.teamleader.ACTION_";

    /**
     * Latest reply per action; run removes the entry, so a reply left from one command cannot
     * answer a later one with the same action.
     */
    private final Map<String, CommandResult> replies = new HashMap<>();
    private final ActionReceiver receiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            replies.put(intent.getAction(), new CommandResult(intent));
        }
    };
    private Application app;
    private ContentGateway gateway;
    private SessionStore session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The gateway and session read the same provider and preferences the service writes, so
        // assertions see its results directly.
        gateway = new ContentGateway(app.getContentResolver());
        session = new SessionStore(new SharedPreferencesStore(app));
    }

    private CommandResult run(BroadcastIntent command) throws Exception {
        // The receiver is registered for the command's own action before the service starts,
        // because the reply comes back under that action.
        new BroadcastRegistry(LocalBroadcastManager.getInstance(app)).register(command.getAction(), () -> receiver);
        new ServiceStarter(app).start(command, GamesService.class);
        // Queued service work runs before the reply is taken; a command that has not replied by
        // then yields null here.
        ServiceRunner.runAll();
        return replies.remove(command.getAction());
    }

    private CommandResult run(String command) throws Exception {
        return run(new BroadcastIntent(ACTION + command));
    }

    private CommandResult login(String password) throws Exception {
        // Every login uses the same account; only the password varies.
        return run(new LoginRequest("admin@example.com", password).toMessage());
    }

    @Test
    public void loginStoresSessionAndTeams() throws Exception {
        assertTrue(login("admin123").isAuthenticated());

        // User 101 and game 1 are what the test backend hands this account at login.
        assertEquals(101, session.getUserId());
        assertEquals(1, session.getGameId());
        assertFalse(new GamesQuery().load(gateway).isEmpty());
    }

    @Test
    public void wrongPasswordGivesServerMessageAndEmptySession() throws Exception {
        login("admin123");
        // Home's admin mode switch turned off: the session views as the user's own id.
        run(new ModifySession(1, 101).toMessage());
        assertEquals(101, session.getViewAppUserId());

        CommandResult reply = login("wrong");

        assertFalse(reply.isAuthenticated());
        // The text comes from the server's reply, not from a local string.
        assertEquals("Invalid email or password.", reply.getErrorMessage());
        assertFalse(session.hasCredentials());
        assertEquals(0, session.getGameId());
        assertEquals(0, session.getViewAppUserId());
    }

    @Test
    public void adminModeSwitchedBeforeTheTeamIsLoadedChangesTheSession() throws Exception {
        login("admin123");

        // As Home's switch does, before any screen has read the current team.
        ((GamesApplication) app).getManager().setAdminMode(false);
        // setAdminMode queues service work; running it before the check is what lets the view user
        // id change.
        ServiceRunner.runAll();

        assertEquals(101, session.getViewAppUserId());
    }

    @Test
    public void downloadsAResourceThatWasNotSyncedYet() throws Exception {
        // External storage is reported as mounted before the download of resource 8 is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("admin123");

        assertTrue(run(new FileDownloadRequest(8).toMessage()).isSuccess());
    }

    @Test
    public void syncFillsContactsWithDisciplinesAndEvents() throws Exception {
        login("admin123");

        run("SYNC_CONTACTS");
        run("SYNC_EVENTS");

        // User 101 in game 1 has exactly one contact after the sync, and it is linked to at least
        // one discipline; events sync separately.
        List<Contact> contacts = new ContactQuery(101, 1).load(gateway);
        assertEquals(1, contacts.size());
        assertFalse(contacts.get(0).getDisciplines().isEmpty());
        assertFalse(new EventQuery().load(gateway).isEmpty());
    }

    @Test
    public void createsUpdatesAndDeletesAnEvent() throws Exception {
        login("admin123");
        run("SYNC_EVENTS");
        Event event = new Event();
        event.gamesId = session.getGameId();
        event.startTime = new Date();
        // The end is one hour after the start: 3600000 ms.
        event.endTime = new Date(event.startTime.getTime() + 3600000);
        // The time suffix keeps the title unique, so findEvent's exactly-one check holds even if
        // events from earlier runs remain on the backend.
        event.title = "Kit check " + System.currentTimeMillis();
        event.locationId = 1;
        event.timeZoneIdentifier = "UTC";
        // Only the discipline id matters here; the name is left null.
        event.getDisciplines().add(new Discipline(2, null));

        assertTrue(run(new ModifyEvent(event).toMessage()).isSuccess());
        Event stored = findEvent(event.title);
        assertEquals(2, stored.getDisciplines().get(0).disciplineId);

        stored.title = event.title + " moved";
        assertTrue(run(new ModifyEvent(stored).toMessage()).isSuccess());
        // The id is unchanged after the title change, so the update edited the event instead of
        // creating a new one.
        assertEquals(stored.eventId, findEvent(stored.title).eventId);

        assertTrue(run(new DeleteEvent(stored.eventId).toMessage()).isSuccess());
        // The delete also removes the local row, not only the server copy.
        assertTrue(new EventQuery(stored.eventId).load(gateway).isEmpty());
    }

    /**
     * Filters all events by exact title and fails unless exactly one matches.
     */
    private Event findEvent(String title) {
        List<Event> found = new ArrayList<>();
        for (Event event : new EventQuery().load(gateway)) {
            if (title.equals(event.title)) {
                found.add(event);
            }
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void updatesTheContactInPlace() throws Exception {
        login("admin123");
        run("SYNC_CONTACTS");
        Contact contact = new ContactQuery(101, 1).load(gateway).get(0);
        String title = contact.title;
        contact.title = "Chef de Mission";

        assertTrue(run(new UpdateContact(contact).toMessage()).isSuccess());
        List<Contact> rows = new ArrayList<>();
        for (Contact row : new ContactInfoQuery().load(gateway)) {
            if (row.contactId == 101) {
                rows.add(row);
            }
        }
        // Exactly one row for contact 101 shows the update happened in place; the role, which was
        // not edited, is kept.
        assertEquals(1, rows.size());
        assertEquals("Chef de Mission", rows.get(0).title);
        assertEquals("Team Leader", rows.get(0).role);

        // Puts the original title back on the backend so later tests read it unchanged.
        contact.title = title;
        run(new UpdateContact(contact).toMessage());
    }

    @Test
    public void submitsATeamMovement() throws Exception {
        login("admin123");
        run("SYNC_CONTACTS");
        TeamMovement movement = new TeamMovement();
        movement.disciplineId = 1;
        // Thirty days back; 30L keeps the product a long, since 30 × 86400000 = 2592000000 would
        // overflow an int.
        movement.movementDate = new Date(System.currentTimeMillis() - 30L * 86400000);
        movement.village = "Athletes' Village";
        movement.destination = "Kit room";
        movement.timeDepartVillage = movement.movementDate;
        movement.numberOfPeople = 3;
        movement.transportationMode = "Van";

        assertTrue(run(new SubmitTeamMovement(movement).toMessage()).isSuccessful());
        // The submit is not checked locally; a sync pulls the movement back from the server.
        run("SYNC_TEAM_MOVEMENTS");

        boolean found = false;
        for (TeamMovement stored : new TeamMovementQuery().load(gateway)) {
            // Any stored row with this destination and head count is enough, so other movements on
            // the backend don't matter.
            found |= "Kit room".equals(stored.destination) && stored.numberOfPeople == 3;
        }
        assertTrue(found);
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() throws Exception {
        login("admin123");
        SharedPreferencesStore store = new SharedPreferencesStore(app);
        // Overwrites the token under the preferences key the session reads, behind the service's
        // back.
        store.putString("session_token", "expired");

        run("SYNC_EVENTS");

        assertFalse(new EventQuery().load(gateway).isEmpty());
        // Events still load and the token has changed, so the service logged in again with the
        // stored credentials and retried.
        assertNotEquals("expired", store.getString("session_token", null));
    }
}
