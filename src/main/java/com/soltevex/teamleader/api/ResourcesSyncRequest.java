/*
 * Turns a resources response into stored rows for the current game. parseBody reads the body with
 * a fresh ResourcesReader, and storeResources runs only when that reader is loaded. storeResources
 * queues deletes for the game's resources and resource-discipline links, inserts each resource
 * with one link row per discipline, adds the distinct disciplines last, and commits once. The
 * deletes use the session's game id, so the session must hold the right game before the response
 * arrives.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.model.ResourceDiscipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches all resources and replaces the stored resources, resource-discipline links and
 * disciplines for the current game in one batch.
 */
public class ResourcesSyncRequest extends SimpleRequest
{
    private ContentGateway client;
    private SessionStore session;


    public ResourcesSyncRequest(final ContentGateway client, final SessionStore session)
    {
        super("https://server.example/app/api/resources");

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
        // Always true, even when nothing was loaded or stored.
        return true;
    }

    @Override
    public void parseBody(final JsonReader reader)
            throws IOException
    {
        // A new reader for each response keeps resources from earlier calls out of this sync.
        ResourcesReader resourcesReader = new ResourcesReader();
        resourcesReader.readObject(reader);
        // Stored rows change only when the "resources" array was read to its end. Otherwise the
        // existing rows stay.
        if(resourcesReader.isLoaded())
            storeResources(resourcesReader);
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    private void storeResources(final ResourcesReader resourcesReader)
    {
        ContentGateway.Batch batch = client.batch();

        // The id is matched as text. For example, game 42 deletes rows whose games-id column
        // equals "42".
        String gameId = Long.toString(session.getGameId());
        // The game's old resources and links are deleted in the same batch before the inserts, so
        // the fresh list replaces them.
        batch.deleteWhere(Resource.contentUri, Selection.equalTo("resource_games_id", gameId));
        batch.deleteWhere(ResourceDiscipline.contentUri, Selection.equalTo("resource_discipline_games_id", gameId));

        // A discipline shared by several resources is kept once. The check uses Discipline.equals.
        List<Discipline> disciplines = new ArrayList<>();
        for(Resource resource : resourcesReader.getItems()) {
            // Each resource gets one link row for every discipline it lists, even when that
            // discipline was already collected.
            batch.insert(resource);
            for(Discipline discipline : resource.getDisciplines()) {
                if(!disciplines.contains(discipline))
                    disciplines.add(discipline);

                // Each link row takes its games id from the resource in the response, not from the
                // session's game id used for the deletes.
                batch.insert(new ResourceDiscipline(resource.resourceId, discipline.disciplineId,
                        resource.gamesId));
            }
        }

        // Disciplines are queued after all resources and links, in first-seen order. No delete for
        // disciplines is part of this batch.
        batch.insertAll(disciplines);

        // None of the queued deletes or inserts apply until this commit.
        batch.commit();
    }
}
