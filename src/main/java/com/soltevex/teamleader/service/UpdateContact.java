/*
 * Sends a Contact through an update-contact broadcast as eight string extras and rebuilds a new
 * Contact from them on receipt. Only the id is converted, to and from a decimal long, and every
 * other field passes through as a string. toMessage and the intent constructor must keep the same
 * field order.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class UpdateContact {

    private Contact contact;

    public UpdateContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Extra 0 is the contact id; extras 1 to 7 are copied as strings in toMessage order: names,
     * title, phones, email, role.
     */
    public UpdateContact (BroadcastIntent intent) {
        String[] params = intent.getExtras();

        contact = new Contact();
        // Throws NumberFormatException when the first extra is not a decimal long.
        contact.contactId = Long.valueOf(params[0]);
        contact.firstName = params[1];
        contact.lastName = params[2];
        contact.title = params[3];
        contact.phone = params[4];
        contact.altPhone = params[5];
        contact.email = params[6];
        contact.role = params[7];
    }

    public Contact getContact () {
        return contact;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_UPDATE_CONTACT",
                Long.toString(contact.contactId),
                contact.firstName,
                contact.lastName,
                contact.title,
                contact.phone,
                contact.altPhone,
                contact.email,
                contact.role);
    }
}
