/*
 * Collects each contact in the reply's "contacts" array. A single ContactReader parses each
 * element, its end listener copies the finished contact into a list, and the array end marks the
 * list loaded.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class ContactsReader extends ListReader<Contact>
{
    private ContactReader contactReader;

    private List<Contact> contacts;


    public ContactsReader()
    {
        this.contactReader = new ContactReader();
        this.contacts = new ArrayList<>();

        defineParser();
    }

    private void defineParser()
    {
        // Taken at object end, when its fields and disciplines are set and before the next
        // element's start replaces it.
        contactReader.setEndListener(new ObjectEndListener() {
            @Override
            public void onObjectEnd(final JsonObjectReader reader)
            {
                contacts.add(contactReader.getContact());
            }
        });

        JsonArrayReader arrayReader = new JsonArrayReader();
        arrayReader.setElementReader(contactReader);
        arrayReader.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(final int count, final JsonArrayReader array)
            {
                setLoaded(true);
            }
        });

        // Loaded is set only by this array's end listener.
        putArray("contacts", arrayReader);
    }


    @Override
    public List<Contact> getItems()
    {
        return contacts;
    }


    /**
     * Returns the same list instance as getItems.
     */
    public List<Contact> getContacts()
    {
        return contacts;
    }
}
