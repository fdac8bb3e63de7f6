/*
 * Builds the list of people and disciplines the current user may notify, and sends the
 * notification. start registers for two broadcasts, asks the games service to sync contacts and
 * loads the targets at once from local data; each contact-sync broadcast loads them again. Loading
 * is a chain of two asynchronous queries, disciplines and then contacts of the current team, whose
 * combined entries reach the view through showItems. submitNotification hands the message to the
 * service, and the send broadcast ends in onNotificationSent.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.NotificationTargets;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.SendNotification;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for choosing notification targets. Its NotificationTargets keeps the typed title and
 * the chosen entries, and sending is allowed only when both are filled in.
 */
class NotificationTargetPresenter implements BroadcastRegistry.ActionListener {

    NotificationTargetView view;
    GamesManager session;

    /**
     * A contact sync reloads both disciplines and contacts, since both are rebuilt in one chain
     * that starts at syncDisciplines.
     */
    private ActionReceiver receiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent action) {
            switch (action.getAction()) {
                case "com.soltevex.teamleader.ACTION_SYNC_CONTACTS":
                    syncDisciplines();
                    break;
                case "com.soltevex.teamleader.ACTION_SEND_NOTIFICATION":
                    onNotificationSent(new CommandResult(action));
            }
        }
    };

    /**
     * Shared by setMessage, setItems, updateSendEnabled and submitNotification.
     */
    private NotificationTargets notification;

    NotificationTargetPresenter(NotificationTargetView view, GamesManager session) {
        this.view = view;
        this.session = session;
        notification = new NotificationTargets();
    }

    // Every search token has to be a prefix of the first or the last name.
    private boolean matchesUser(Contact contact, String search) {
        if (search == null) {
            return false;
        }

        // Matching ignores case. For John Smith the search "jo sm" matches, because "jo" starts
        // the first name and "sm" starts the last, while "jo x" fails on "x". Two spaces in a row
        // give an empty token, which every name starts with.
        String[] searchTokens = search.toLowerCase().split(" ");
        boolean success = true;
        for (String value : searchTokens) {
            success = success && contact.firstName.toLowerCase().startsWith(value) ||
                    success && contact.lastName.toLowerCase()
                            .startsWith(value);
        }
        return success;
    }

    /**
     * Uses Discipline equality through List.contains; an empty right list gives false.
     */
    final boolean containsAny(List<Discipline> left, List<Discipline> right) {
        for (Discipline discipline : right) {
            if (left.contains(discipline)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both the discipline name and the search text are lowercased.
     */
    private boolean matchesDiscipline(Discipline discipline, String search) {
        // For example, "swi" matches "Swimming" but "ming" does not.
        return discipline.name.toLowerCase().startsWith(search.toLowerCase());
    }

    private void syncDisciplines() {
        // The admin flag and the user's admin disciplines are read now and carried through both
        // callbacks, so the whole load uses one snapshot of the session.
        long gamesId = session.getCurrentTeam().gamesId;

        BaseQuery<Discipline> disciplineQuery = new DisciplineQuery();
        List<Discipline> userDisciplines = session.getSession().getAdminDisciplines();
        boolean isDisciplineAdmin = session.getSession().hasAdminAccess();

        // Only disciplines of the current team are loaded, matched on the team id given as text.
        disciplineQuery.setSelection(Selection.equalTo("discipline_games_id",
                        Long.toString(gamesId)));

        disciplineQuery.loadAsync(session.getQueryProvider(),
                new DisciplineLoadCallback(this,
                        isDisciplineAdmin,
                        userDisciplines,
                        gamesId));
    }

    /**
     * Sending is re-enabled and the progress closed whatever the outcome. A completed send closes
     * the screen. If it is not completed, a send the server answered shows the failure text and
     * anything else the network error.
     */
    private void onNotificationSent(CommandResult event) {
        view.setSendEnabled(true);
        view.hideProgress();

        if (event.isCompleted()) {
            view.showSendSuccess();
            session.dismissScreen();
        } else {
            if (!event.hasResponse()) {
                view.showNetworkError();
            } else {
                view.showSendFailure();
            }
        }
    }

    private void registerReceivers() {
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_CONTACTS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_SEND_NOTIFICATION", this);
    }

    private void requestContactSync() {
        session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_CONTACTS"));
    }

    /**
     * A title "Meeting" with no entries, or entries with an empty title, both leave sending off;
     * TextUtils.isEmpty also treats a null title as empty.
     */
    private void updateSendEnabled() {
        boolean enabled = !TextUtils.isEmpty(notification.title) && !notification.entries.isEmpty();
        view.setSendEnabled(enabled);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return receiver;
    }

    public void unregister() {
        session.unregisterAction(this);
    }

    void setMessage(String text) {
        notification.title = text;
        updateSendEnabled();
    }

    /**
     * Receivers are registered before the sync request, so the broadcast that the sync ends with
     * finds the presenter registered.
     */
    public void start() {
        registerReceivers();
        requestContactSync();
        syncDisciplines();
    }

    /**
     * Send stays disabled until the send broadcast arrives; onNotificationSent turns it back
     * on.
     */
    void submitNotification() {
        SendNotification send = new SendNotification(notification);
        session.startGamesService(send.toMessage());

        view.showSendProgress();
        view.setSendEnabled(false);
    }

    public boolean hasAdminRole() {
        return session.getSession().hasAdminAccess();
    }

    /**
     * Dispatches on the entry's name, and the entry data must be a Contact for "user" and a
     * Discipline for "discipline". Any other name, such as the picker's "all" entry, never matches
     * a search.
     */
    boolean matchesItem(NotificationTargets.Entry entry,
            String query) {
        switch (entry.name) {
            case "user":
                return matchesUser((Contact) entry.data, query);
            case "discipline":
                return matchesDiscipline((Discipline) entry.data, query);
            default:
                return false;
        }
    }

    /**
     * The selection is replaced, not extended, and the entries are copied into the presenter's own
     * list.
     */
    void setItems(List<NotificationTargets.Entry> items) {
        notification.entries.clear();
        notification.entries.addAll(items);
        updateSendEnabled();
    }

    /**
     * First stage of the load: turns the loaded disciplines into entries, then starts the contact
     * query and hands its list to UserLoadCallback.
     */
    class DisciplineLoadCallback implements QueryCallback<Discipline> {
        final NotificationTargetPresenter presenter;
        final boolean isDisciplineAdmin;
        final List<Discipline> userDisciplines;
        final long gamesId;

        DisciplineLoadCallback(NotificationTargetPresenter presenter,
                boolean isDisciplineAdmin,
                List<Discipline> userDisciplines,
                long gamesId) {

            this.presenter = presenter;
            this.isDisciplineAdmin = isDisciplineAdmin;
            this.userDisciplines = userDisciplines;
            this.gamesId = gamesId;
        }

        @Override
        public void onResult(List<Discipline> disciplines) {
            final List<NotificationTargets.Entry> resultList = new ArrayList<>();

            for (Discipline discipline : disciplines) {
                // An admin keeps every discipline of the team; anyone else keeps only those in
                // their admin disciplines.
                if (isDisciplineAdmin || userDisciplines.contains(discipline)) {
                    NotificationTargets.Entry entry = new NotificationTargets.Entry();
                    entry.name = "discipline";
                    entry.data = discipline;
                    entry.id = discipline.disciplineId;
                    entry.value = discipline.name;
                    resultList.add(entry);
                }
            }

            ContactQuery contactQuery = new ContactQuery(gamesId);

            contactQuery.loadAsync(presenter.session.getQueryProvider(),
                    new UserLoadCallback(this, resultList)
            );
        }

        /**
         * Second stage of the load: it adds contacts after the discipline entries in the same
         * list, so the view gets disciplines first.
         */
        class UserLoadCallback implements QueryCallback<Contact> {
            final DisciplineLoadCallback owner;
            final List<NotificationTargets.Entry> entries;

            UserLoadCallback(DisciplineLoadCallback owner,
                    List<NotificationTargets.Entry> entries) {
                this.owner = owner;
                this.entries = entries;
            }

            @Override
            public void onResult(List<Contact> contacts) {
                for (Contact contact : contacts) {
                    // A non-admin sees only contacts that share at least one discipline with the
                    // user's admin disciplines.
                    if (!isDisciplineAdmin &&
                            !presenter.containsAny(userDisciplines,
                                    contact.getDisciplines())) {
                        continue;
                    }
                    NotificationTargets.Entry resourceEntry = new NotificationTargets.Entry();
                    resourceEntry.name = "user";
                    resourceEntry.data = contact;
                    // Shown last name first, for example "Smith, John".
                    resourceEntry.value = contact.lastName + ", " + contact.firstName;
                    resourceEntry.id = contact.contactId;
                    entries.add(resourceEntry);
                }

                // The view is reached through the outer callback's presenter.
                owner.presenter.view.showItems(entries);
            }
        }
    }

    public interface NotificationTargetView {
        void hideProgress();

        void showSendProgress();

        void showNetworkError();

        void showSendFailure();

        void showSendSuccess();

        void showItems(List<NotificationTargets.Entry> entries);

        void setSendEnabled(boolean enabled);
    }

}
