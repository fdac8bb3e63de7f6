/*
 * Collects every object in the gameContacts array into a list of GameContact models and marks the
 * reader loaded when that array ends. One shared GameContactParser reads each element, and its end
 * callback copies the contact it just built into the list.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.GameContact;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class GameContactListParser extends ListReader<GameContact> {

    /**
     * Nothing here clears this list, so reading a second response with the same instance appends
     * to the earlier contacts.
     */
    private List<GameContact> gameContacts = new ArrayList<>();
    private GameContactParser contactParser = new GameContactParser();

    public GameContactListParser() {
        setupMappings();
    }

    private void setupMappings() {

        // Registered as the end callback, so each contact is added after its fields are set, not
        // when it starts.
        contactParser.setEndListener((reader) -> {
            addContact(reader);
        });

        JsonArrayReader contactArray = new JsonArrayReader();
        contactArray.setElementReader(contactParser);
        contactArray.setEndListener((numItems, array) -> {
            onContactsEnd(numItems, array);
        });

        putArray("gameContacts", contactArray);
    }

    private void addContact(JsonObjectReader reader) {
        gameContacts.add(contactParser.getContact());
    }

    private void onContactsEnd(int numItems, JsonArrayReader array) {
        setLoaded(true);
    }

    @Override
    public List<GameContact> getItems() {
        return gameContacts;
    }

    /**
     * Returns the same list object as getItems.
     */
    public List<GameContact> getGameContacts() {
        return gameContacts;
    }
}
