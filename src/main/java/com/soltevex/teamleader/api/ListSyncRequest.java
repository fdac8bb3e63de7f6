/*
 * One class for any entity list that is synced as a whole. The caller supplies the endpoint, the
 * content uri, an optional game-id column and a ListReader. parseBody feeds the body to that
 * reader, and once it reports loaded, storeList deletes the old rows and inserts the items read,
 * all in one committed batch.
 */
package com.soltevex.teamleader.api;

import android.net.Uri;
import android.util.JsonReader;

import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.List;

/**
 * Generic fetch-and-replace: reads a list with the given reader, then replaces the rows at uri
 * with it.
 */
public class ListSyncRequest extends SimpleRequest
{
    private Uri uri;
    private String fieldName;
    /**
     * Passed in and kept for this object's life. isSuccessful reports the state this same reader
     * reached, and the items are taken from it after parsing.
     */
    private ListReader<? extends Entity> reader;
    private ContentGateway client;
    private SessionStore session;


    public ListSyncRequest(final String endpoint, final Uri uri, final String fieldName,
                           final ListReader<? extends Entity> reader, final ContentGateway client,
                           final SessionStore session)
    {
        // The endpoint is appended, exactly as given, to a fixed base with no separator added.
        super("https://server.example/app/" + endpoint);

        this.uri = uri;
        this.fieldName = fieldName;
        this.reader = reader;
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
        // Success means the reader finished its list array.
        return (reader != null) && reader.isLoaded();
    }

    @Override
    public void parseBody(final JsonReader reader)
            throws IOException
    {
        // The body goes to the field reader, not to the JsonReader parameter of the same name.
        this.reader.readObject(reader);
        // Stored rows are replaced only after a complete read. A partial or missing array leaves
        // them as they are.
        if(isSuccessful())
            storeList(this.reader.getItems());
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    private void storeList(final List<? extends Entity> list)
    {
        ContentGateway.Batch batch = client.batch();

        // With a fieldName, only rows whose column equals the current game id are deleted. Without
        // one, every row at uri is cleared.
        if(fieldName != null)
            batch.deleteWhere(uri, Selection.equalTo(fieldName, Long.toString(session.getGameId())));
        else
            batch.delete(uri);

        // An empty list still clears the old rows, leaving the table empty for this game.
        batch.insertAll(list);
        batch.commit();
    }
}
