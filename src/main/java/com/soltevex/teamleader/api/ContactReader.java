/*
 * Builds one Contact from a JSON object by registering a handler per key on the inherited object
 * reader. The start listener makes a fresh Contact, and each scalar handler writes one field of
 * it. The nested "disciplines" array gets its own element reader, whose start listener appends a
 * new Discipline to that contact and whose handlers fill it. The contact and discipline fields are
 * shared by all these handlers, so an object must start before any of its fields or disciplines
 * arrive.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

public class ContactReader extends JsonObjectReader
{
    /**
     * The contact under construction. It is replaced at each object start, so after a read it
     * holds the last object seen, and it stays null until the first object starts.
     */
    private Contact contact;
    /**
     * The discipline element being filled. It is already in the contact's list when its fields
     * arrive, so the setters below change the listed instance.
     */
    private Discipline discipline;


    public ContactReader()
    {
        // Handlers are registered once here. Reading again reuses them, and only the start
        // listener resets the contact.
        defineParser();
    }

    private void defineParser()
    {
        setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(final JsonObjectReader contactReader)
            {
                // Without this, the field handlers below would write into a null or earlier
                // contact.
                contact = new Contact();
            }
        });

        // Reply keys differ from the model: "appUserId" fills contactId, and "gameId" fills
        // gamesId.
        putField("appUserId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                contact.contactId = value;
            }
        });
        putField("gameId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                contact.gamesId = value;
            }
        });
        putField("email", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.email = value;
            }
        });

        putField("first", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.firstName = value;
            }
        });
        putField("last", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.lastName = value;
            }
        });
        putField("phone", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.phone = value;
            }
        });
        putField("phoneAlt", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.altPhone = value;
            }
        });

        putField("role", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.role = value;
            }
        });
        putField("title", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                contact.title = value;
            }
        });

        putField("disciplineAdmin", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                contact.disciplineAdmin = value;
            }
        });
        putField("allDisciplines", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                contact.allDisciplines = value;
            }
        });
        putField("isTransportationManager", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                contact.transportationManager = value;
            }
        });


        // The "disciplines" array hands each element to disciplineReader, so each entry becomes
        // one Discipline.
        JsonArrayReader arrayReader = new JsonArrayReader();
        putArray("disciplines", arrayReader);

        JsonObjectReader disciplineReader = new JsonObjectReader();
        arrayReader.setElementReader(disciplineReader);
        disciplineReader.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(final JsonObjectReader reader)
            {
                // The discipline is added at element start, before its fields are read, so an
                // element with no known keys still appears with default values.
                discipline = new Discipline();
                contact.getDisciplines().add(discipline);
            }
        });

        disciplineReader.putField("disciplineId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                discipline.disciplineId = value;
            }
        });
        disciplineReader.putField("gameId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                discipline.gamesId = value;
            }
        });
        disciplineReader.putField("disciplineName", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                discipline.name = value;
            }
        });
        disciplineReader.putField("isSpecial", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                discipline.special = value;
            }
        });
    }

    /**
     * Returns the contact from the most recent object start, or null. An end listener must take it
     * before the next object replaces it.
     */
    public Contact getContact()
    {
        return contact;
    }
}
