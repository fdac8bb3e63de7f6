/*
 * Maps one game contact JSON object onto a GameContact model. A start callback creates a fresh
 * contact, and one callback per key fills its fields. The contact lives in a field shared by all
 * callbacks. Each object's start must therefore come before its fields, and getContact must be
 * read before the next object starts.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.net.JsonObjectReader;

public class GameContactParser extends JsonObjectReader {

    private GameContact contact;

    public GameContactParser() {
        setupMappings();
    }

    private void setupMappings() {

        setStartListener((reader) -> {
            createContact(reader);
        });

        putField("gameContactId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                contact.gameContactId = value;
            }
        });

        putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                // The JSON key gameId fills the model field gamesId.
                contact.gamesId = value;
            }
        });

        putField("name", new StringField() {
            @Override
            public void setString(String name, String value) {
                contact.name = value;
            }
        });

        putField("phoneNumber", new StringField() {
            @Override
            public void setString(String name, String value) {
                contact.phoneNumber = value;
            }
        });

        putField("contactType", new StringField() {
            @Override
            public void setString(String name, String value) {
                contact.type = value;
            }
        });

    }

    private void createContact(JsonObjectReader reader) {
        // A new instance is made per object, so contacts already handed out by getContact are not
        // changed by later reads.
        contact = new GameContact();
    }

    public GameContact getContact() {
        // Null before any object has started.
        return contact;
    }
}
