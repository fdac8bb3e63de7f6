/*
 * Turns a contacts response into stored rows for the current game. parseBody reads the body with a
 * fresh ContactsReader, and storeContacts runs only when that reader reports loaded. storeContacts
 * builds one batch with deletes for the game's contacts and contact-discipline links, an insert
 * per contact and per link, then the collected disciplines, and a single commit. The game id is
 * read from the session while the batch is built, so the session must already point at the game
 * being synced.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.ContactDiscipline;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches all contacts and replaces the stored contacts, contact-discipline links and disciplines
 * for the current game in one batch.
 */
public class ContactsSyncRequest extends SimpleRequest
{
    private ContentGateway client;
    /**
     * Supplies the game id that scopes the deletes. It is read once per stored response.
     */
    private SessionStore session;


    public ContactsSyncRequest(final ContentGateway client, final SessionStore session)
    {
        super("https://server.example/app/api/contacts");

        this.client = client;
        this.session = session;
    }

    @Override
    public ApiRequest asRequest()
    {
        return this;
    }

    @Override
    public boolean isSuccessful()
    {
        // Always true, whether or not the body held a complete contacts array.
        return true;
    }

    @Override
    public void parseBody(final JsonReader reader)
            throws IOException
    {
        // A new reader for each response keeps contacts from earlier calls out of this sync.
        ContactsReader contactsReader = new ContactsReader();
        contactsReader.readObject(reader);
        // Stored rows change only when the "contacts" array was read to its end. Otherwise the
        // existing rows stay as they are.
        if(contactsReader.isLoaded())
            storeContacts(contactsReader);
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    private void storeContacts(final ContactsReader contactsReader)
    {
        ContentGateway.Batch batch = client.batch();

        // The id is compared as text. For example, game 42 selects rows whose games-id column
        // equals "42".
        String gameId = Long.toString(session.getGameId());
        // The game's old contacts and links are deleted in the same batch before the inserts, so
        // the fresh list replaces them instead of adding to them.
        batch.deleteWhere(Contact.contentUri, Selection.equalTo("contact_games_id", gameId));
        batch.deleteWhere(ContactDiscipline.contentUri, Selection.equalTo("contact_discipline_games_id", gameId));

        // A discipline shared by several contacts is kept once. The check uses Discipline.equals.
        List<Discipline> disciplines = new ArrayList<>();
        for(Contact contact : contactsReader.getContacts()) {
            batch.insert(contact);
            for(Discipline discipline : contact.getDisciplines()) {
                if(!disciplines.contains(discipline))
                    disciplines.add(discipline);

                // Each link row takes its games id from the contact in the response, not from the
                // session's game id used for the deletes.
                batch.insert(new ContactDiscipline(contact.contactId, discipline.disciplineId,
                        contact.gamesId));
            }
        }

        // Disciplines go in after every contact and link, in the order first seen. This batch
        // queues no delete for the discipline table.
        batch.insertAll(disciplines);

        // Nothing queued above takes effect before this commit.
        batch.commit();
    }
}
