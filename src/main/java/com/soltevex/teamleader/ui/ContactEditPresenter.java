/*
 * Loads a contact for editing, sends the edited values as an update command and reports the
 * command's outcome. attach registers the update-action listener and starts an asynchronous
 * ContactQuery; onResult copies the contact into a ContactForm for the view. save writes the form
 * back into the stored contact, starts the games service with an UpdateContact message and shows
 * progress. The result broadcast reaches the listener, which hides progress and picks success,
 * network error or failure; detach removes the registration.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.UpdateContact;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class ContactEditPresenter implements QueryCallback<Contact>,
        BroadcastRegistry.ActionListener {

    private ContactEditView view;
    private GamesManager app;
    private long contactId;
    private Contact contact;
    /**
     * Success is checked first and closes the screen; a result with no response at all counts as a
     * network error, and any other outcome is an edit failure.
     */
    private ActionReceiver listener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            CommandResult response = new CommandResult(intent);

            view.hideProgress();

            if (response.isSuccess()) {
                view.showEditSuccess();
                app.dismissScreen();
            } else if (!response.hasResponse()) {
                view.showNetworkError();
            } else {
                view.showEditFailure();
            }
        }
    };

    ContactEditPresenter(long contactId, ContactEditView view, GamesManager app) {
        this.contactId = contactId;
        this.view = view;
        this.app = app;
    }

    @Override
    public void onResult(List<Contact> result) {
        if (result.isEmpty()) {
            return;
        }

        // This stored contact is the same object that save later edits in place.
        this.contact = result.get(0);

        ContactForm form = new ContactForm();

        form.firstName = this.contact.firstName;
        form.lastName = this.contact.lastName;
        form.title = this.contact.title;
        form.phone = this.contact.phone;
        form.phoneAlt = this.contact.altPhone;

        view.showContact(form);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return listener;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, but whitespace such as "  " passes;
     * title and phones may be empty.
     */
    public boolean isValid(ContactForm form) {
        return !TextUtils.isEmpty(form.firstName) && !TextUtils.isEmpty(form.lastName);
    }

    public void detach() {
        this.app.unregisterAction(this);
    }

    public void attach() {
        // Keeps listening for update results for as long as the presenter is attached.
        this.app.registerAction("com.soltevex.teamleader.ACTION_UPDATE_CONTACT", this);

        long teamId = this.app.getCurrentTeam().gamesId;

        ContactQuery query = new ContactQuery(this.contactId, teamId);
        query.loadAsync(app.getQueryProvider(), this);
    }

    public void save(ContactForm form) {
        // Mutates the loaded contact in place, so it requires onResult to have stored a contact
        // first.
        contact.firstName = form.firstName;
        contact.lastName = form.lastName;
        contact.title = form.title;
        contact.phone = form.phone;
        contact.altPhone = form.phoneAlt;

        UpdateContact updateMessage = new UpdateContact(contact);

        app.startGamesService(updateMessage.toMessage());

        // The dialog stays up until the listener's hideProgress runs on the result broadcast.
        view.showProgress();

    }

    public interface ContactEditView {

        void hideProgress();

        void showProgress();

        void showNetworkError();

        void showEditFailure();

        void showEditSuccess();

        void showContact(ContactEditPresenter.ContactForm form);

    }

    /**
     * Plain holder for the five editable fields; the fields are package-private, so the fragment
     * reads and writes them directly.
     */
    public static class ContactForm {
        String firstName;
        String lastName;
        String title;
        String phone;
        String phoneAlt;
    }
}
