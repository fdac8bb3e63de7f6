/*
 * Sends a PUT carrying the contact's name, title and phone fields to that contact's endpoint, and
 * on a successful response writes the same Contact into local storage.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContactRequest extends JsonApiRequest {

    private final Contact contact;
    private final ContentGateway client;

    public UpdateContactRequest(Contact contact, ContentGateway client) {
        // contact must be non-null, since its id is read for the path before any field is
        // assigned.
        super("api/contacts/" + contact.contactId);
        setMethod(ApiRequest.HttpMethod.PUT);
        this.contact = contact;
        this.client = client;
        try {
            setBody(new JSONObject()
                .put("firstName", contact.firstName)
                .put("lastName", contact.lastName)
                .put("title", contact.title)
                .put("phone", contact.phone)
                .put("phoneAlt", contact.altPhone));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        super.parseBody(reader);
        // The local write uses the Contact passed in, not data from the response, and happens only
        // when isSuccessful is true after the base class has parsed the body.
        if (isSuccessful()) {
            client.insert(contact);
        }
    }

}
