/*
 * Loads one contact for the current team, fills the contact detail screen with it, and turns the
 * screen's taps into dial, SMS, WhatsApp, email, add-to-phone and edit actions. reload hides the
 * edit action and starts an asynchronous ContactQuery with this presenter as its callback.
 * onResult stores the first contact, and bindContact pushes the name, title, disciplines, phone
 * buttons and email to the view. Each phone button appears only when its game config key reads
 * "true". The action methods read the stored contact, so they may only run after onResult has
 * stored one.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.helper.IntentLauncher;
import com.soltevex.teamleader.helper.PhoneUtils;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.query.GamesConfigQuery;
import com.soltevex.teamleader.network.query.QueryCallback;

import java.util.List;
import java.util.Objects;

public class ContactDetailPresenter implements QueryCallback<Contact> {

    /**
     * Null until the first non-empty query result arrives; isOwnContact treats null as not the
     * user's own contact.
     */
    private Contact contact;
    private ContactDetailView view;
    private GamesManager app;
    private long contactId;
    private IntentLauncher actions;

    ContactDetailPresenter(long contactId, ContactDetailView view, GamesManager appFacade,
                           IntentLauncher actions) {
        this.contactId = contactId;
        this.view = view;
        this.app = appFacade;
        this.actions = actions;
    }

    /**
     * Puts each discipline name on its own line and drops the final newline, so disciplines A and
     * B give "A\nB" and no disciplines give "".
     */
    private String joinDisciplines(Contact contact) {
        StringBuilder linesBuilder = new StringBuilder();
        for (Discipline discipline : contact.getDisciplines()) {
            linesBuilder.append(discipline.name);
            linesBuilder.append('\n');
        }

        // Needed because on an empty builder deleteCharAt(-1) would throw
        // StringIndexOutOfBoundsException.
        if (linesBuilder.length() > 0) {
            linesBuilder.deleteCharAt(linesBuilder.length() - 1);
        }

        return linesBuilder.toString();
    }

    /**
     * Runs a synchronous config query for the key within the given games id. The option counts as
     * on only if at least one row exists and the first row's value is exactly "true"; a missing
     * row or "TRUE" counts as off.
     */
    private boolean isOptionEnabled(String key, long gamesId) {
        GamesConfigQuery query = new GamesConfigQuery(key, gamesId);

        List<GameConfig> configs = query.load(app.getQueryProvider());

        return !configs.isEmpty() && "true".equals(configs.get(0).value);
    }

    private void bindContact() {
        // Objects.toString turns a null part into "" rather than "null"; a contact with only the
        // first name "Ann" shows as "Ann " with a trailing space.
        view.setName(Objects.toString(contact.firstName, "") + " " + Objects.toString(contact.lastName, ""));

        // The role is shown instead when the title is null or empty.
        if (contact.title == null || contact.title.length() == 0) {
            view.setTitle(contact.role);
        } else {
            view.setTitle(contact.title);
        }

        view.setDisciplines(joinDisciplines(contact));

        // Every config lookup below is scoped to this games id.
        long gamesId = app.getCurrentTeam().gamesId;

        if (contact.phone != null && contact.phone.length() > 0) {
            // The formatted number is only handed to the view; the call, SMS and WhatsApp methods
            // further down use the raw stored number.
            String phoneNumber = PhoneUtils.formatPhoneNumber(contact.phone, "US");

            // Each option runs its own query, so one bind can load config up to six times.
            if (isOptionEnabled("mod.contacts.phone.options.call", gamesId)) {
                view.showCall(phoneNumber);
            }
            if (isOptionEnabled("mod.contacts.phone.options.sms", gamesId)) {
                view.showSms(phoneNumber);
            }
            if (isOptionEnabled("mod.contacts.phone.options.whatsapp", gamesId)) {
                view.showWhatsApp(phoneNumber);
            }
        }

        // Same three checks for the alternate number, using the phonealt keys and the view's alt
        // methods.
        if (contact.altPhone != null && contact.altPhone.length() > 0) {
            String phoneNumber = PhoneUtils.formatPhoneNumber(contact.altPhone, "US");

            if (isOptionEnabled("mod.contacts.phonealt.options.call", gamesId)) {
                view.showAltCall(phoneNumber);
            }
            if (isOptionEnabled("mod.contacts.phonealt.options.sms", gamesId)) {
                view.showAltSms(phoneNumber);
            }
            if (isOptionEnabled("mod.contacts.phonealt.options.whatsapp", gamesId)) {
                view.showAltWhatsApp(phoneNumber);
            }
        }

        view.setEmail(contact.email);

        // The edit action is shown only when the contact belongs to the signed-in account.
        if (isOwnContact()) {
            view.showEdit();
        }
    }

    /**
     * Hides edit first so it stays hidden until a loaded contact proves ownership in bindContact.
     */
    public void reload() {
        view.hideEdit();

        // The contact query is scoped by the current team's gamesId.
        long teamId = app.getCurrentTeam().gamesId;

        ContactQuery query = new ContactQuery(contactId, teamId);
        query.loadAsync(app.getQueryProvider(), this);
    }

    @Override
    public void onResult(List<Contact> result) {
        // An empty result leaves the previously stored contact and the view unchanged.
        if (result.isEmpty()) {
            return;
        }

        this.contact = result.get(0);

        bindContact();
    }

    void editContact() {
        // Opens the edit screen for the stored contact's id.
        app.navigateTo(new Screen.ContactEditScreen(contact.contactId), true);
    }

    void addToPhone() {
        actions.addContact(this.contact);
    }

    void emailContact() {
        actions.composeEmail(this.contact.email, "", "");
    }

    /**
     * These pass the raw stored numbers, not the US-formatted ones the view displays.
     */
    void callAltPhone() {
        actions.dialNumber(this.contact.altPhone);
    }

    void callPhone() {
        actions.dialNumber(this.contact.phone);
    }

    void messageAltPhone() {
        actions.composeSms(this.contact.altPhone);
    }

    void messagePhone() {
        actions.composeSms(this.contact.phone);
    }

    void whatsAppPhone() {
        actions.openWhatsAppChat(this.contact.phone);
    }

    void whatsAppAltPhone() {
        actions.openWhatsAppChat(this.contact.altPhone);
    }

    boolean isOwnContact() {
        // Ownership means the signed-in account id equals the contact's id.
        return this.contact != null && this.app.getAccountId() == this.contact.contactId;
    }

    /**
     * Implemented by the detail screen. Only the edit action has a hide counterpart; the phone
     * options are only ever shown.
     */
    public interface ContactDetailView {

        void hideEdit();

        void setName(String name);

        void setTitle(String title);

        void setDisciplines(String disciplines);

        void setEmail(String email);

        void showCall(String phoneNumber);

        void showSms(String phoneNumber);

        void showWhatsApp(String phoneNumber);

        void showAltCall(String altPhoneNumber);

        void showAltSms(String altPhoneNumber);

        void showAltWhatsApp(String altPhoneNumber);

        void showEdit();

    }
}
