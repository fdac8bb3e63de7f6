/*
 * Loads the current team's disciplines and contacts through async queries and pushes the results
 * to a ContactsView. register listens for the contact and game-contact sync actions, asks for a
 * contact sync and loads the disciplines. When no filter is set, the disciplines callback also
 * starts a contact load. Contact loading is a chain: a ContactQuery by discipline, team and search
 * text, then a GameContactQuery for the same team, then buildContactItems merges both lists. The
 * sync broadcasts chain too: a finished contact sync starts a game-contact sync, and the
 * game-contact action reloads the disciplines.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.GameContactQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactsPresenter implements BroadcastRegistry.ActionListener {

    private final GamesManager repository;
    private final ContactsView view;
    /**
     * The contact sync action starts the game-contact sync. The other action registered in
     * register reloads the disciplines and, while sync is enabled, schedules the next sync.
     */
    private final ActionReceiver syncListener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            String action = intent.getAction();
            if ("com.soltevex.teamleader.ACTION_SYNC_CONTACTS".equals(action)) {
                BroadcastIntent syncIntent = new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_GAME_CONTACTS");
                repository.startGamesService(syncIntent);
            } else {
                loadDisciplines();

                if (repository.isSyncing()) {
                    repository.scheduleSync();
                }
            }
        }
    };

    private String disciplineFilter;
    private String searchQuery;

    ContactsPresenter(ContactsView view, GamesManager repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Null-safe inequality against the current filter. For example, null vs null gives false, "A"
     * vs "A" gives false, and null vs "A" gives true.
     */
    private boolean isDisciplineChanged(String newValue) {
        if (newValue != null) {
            return !newValue.equals(disciplineFilter);
        } else {
            return disciplineFilter != null;
        }
    }

    private void loadGameContacts(final long teamId, final List<Contact> contacts) {
        new GameContactQuery(teamId).loadAsync(repository.getQueryProvider(), objects -> onContactsReady(contacts, objects));
    }

    private void onContactsReady(List<Contact> contacts, List<GameContact> objects) {
        buildContactItems(contacts, objects);
    }

    private void loadContacts() {
        // The team id is read once and captured, so the follow-up game-contact query uses the same
        // team as the contact query.
        final long teamId = repository.getCurrentTeam().gamesId;
        new ContactQuery(disciplineFilter, teamId, searchQuery).loadAsync(repository.getQueryProvider(),
                objects -> loadGameContacts(teamId, objects));
    }

    private void loadDisciplines() {
        long teamId = repository.getCurrentTeam().gamesId;
        BaseQuery query = new DisciplineQuery();
        // Restricts disciplines to rows whose discipline_games_id equals the current team's
        // gamesId.
        query.setSelection(Selection.equalTo("discipline_games_id", Long.toString(teamId)));
        query.loadAsync(repository.getQueryProvider(), this::onDisciplinesLoaded);
    }

    private void requestContactSync() {
        BroadcastIntent intent = new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_CONTACTS");
        repository.startGamesService(intent);
    }

    /**
     * Builds the list rows: game contacts first, then members.
     */
    private void buildContactItems(List<Contact> members, List<GameContact> gameContacts) {
        final List<ContactItem> items = new ArrayList<>();

        // Game contacts appear only when both the search and the discipline filter are null or
        // empty. For example, typing any letter leaves only matching members.
        if (TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(disciplineFilter)) {
            for (GameContact item : gameContacts) {

                ContactItem itemObj = new ContactItem();
                itemObj.title = item.name;
                itemObj.isEmergency = "emergency".equals(item.type);

                // Game contact rows get a new Contact that only has its phone set. The fragment
                // tells them apart by a contactId that is not positive.
                Contact contact = itemObj.contact = new Contact();
                contact.phone = item.phoneNumber;

                items.add(itemObj);
            }
        }

        for (Contact item : members) {

            ContactItem itemObj = new ContactItem();
            // For example, "Doe, Jane". A null name part is printed as an empty string.
            itemObj.title = String.format("%s, %s", Objects.toString(item.lastName, ""), Objects.toString(item.firstName, ""));
            itemObj.subtitle = item.title;
            itemObj.contact = item;

            items.add(itemObj);
        }

        view.showContacts(items);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return syncListener;
    }

    void disableSync() {
        repository.cancelSync();
    }

    void enableSync() {
        repository.scheduleSync();
    }

    /**
     * Reports the repository's isSyncing state. The fragment uses it to choose which sync menu
     * item to show.
     */
    boolean isSyncEnabled() {
        return repository.isSyncing();
    }

    void openContact(Contact contact) {
        repository.navigateTo(new Screen.ContactDetailScreen(contact.contactId), true);
    }

    public void register() {
        repository.registerAction("com.soltevex.teamleader.ACTION_SYNC_CONTACTS", this);
        repository.registerAction("com.soltevex.teamleader.ACTION_SYNC_GAME_CONTACTS", this);

        requestContactSync();
        loadDisciplines();
    }

    public void unregister() {
        repository.unregisterAction(this);
    }

    void setDiscipline(String value) {
        // Only a real change reloads, so the spinner re-applying the same choice starts no query.
        if (isDisciplineChanged(value)) {
            this.disciplineFilter = value;

            loadContacts();
        }
    }

    /**
     * Unlike setDiscipline, this reloads even when the query is unchanged.
     */
    void setSearchQuery(String query) {
        this.searchQuery = query;

        loadContacts();
    }

    void onDisciplinesLoaded(List<Discipline> disciplines) {
        view.showDisciplines(disciplines);

        // With a filter already set, nothing reloads here. The view's re-applied spinner selection
        // goes through setDiscipline instead.
        if (disciplineFilter == null) {
            loadContacts();
        }
    }


    public interface ContactsView {
        void showDisciplines(List<Discipline> values);

        void showContacts(List<ContactItem> items);
    }

    /**
     * One list row. contact is either a stored member or a phone-only Contact built from a game
     * contact.
     */
    static class ContactItem {
        boolean isEmergency;
        String title;
        String subtitle;
        Contact contact;
    }
}
