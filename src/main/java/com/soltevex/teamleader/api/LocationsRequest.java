/*
 * Downloads the location list and replaces the current game's stored locations with it. parseBody
 * runs a LocationsParser, and only when the "locations" array was read does storeLocations queue
 * the deletes and inserts on one batch. The game id for the deletes comes from SessionStore at
 * store time, not from the reply.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.model.LocationDiscipline;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationsRequest extends SimpleRequest {
    private ContentGateway client;

    private SessionStore session;

    public LocationsRequest(ContentGateway client, SessionStore session) {
        super("https://api.example/service/api/locations");
        this.client = client;
        this.session = session;
    }

    /**
     * Rows for the session's game are deleted first, then each location and its links are
     * inserted. With game id 5, for example, every row whose location_games_id is "5" is removed,
     * including locations absent from the new reply.
     */
    private void storeLocations(final LocationsParser parser) {
        ContentGateway.Batch batch = client.batch();
        String gamesId = Long.toString(session.getGameId());
        batch.deleteWhere(Location.contentUri, Selection.equalTo("location_games_id", gamesId));
        batch.deleteWhere(LocationDiscipline.contentUri, Selection.equalTo("location_discipline_games_id", gamesId));
        // Gathers each distinct discipline once across all locations, judged by Discipline.equals,
        // so a shared discipline is inserted once while every location still gets its own link
        // row.
        List<Discipline> disciplines = new ArrayList<>();
        for (Location location : parser.getItems()) {
            batch.insert(location);
            for (Discipline discipline : location.getDisciplines()) {
                if (!disciplines.contains(discipline)) {
                    disciplines.add(discipline);
                }
                // The link takes the location's gamesId from the reply, whereas the deletes above
                // use the session's game id.
                batch.insert(new LocationDiscipline(
                    location.locationId, discipline.disciplineId, location.gamesId));
            }
        }
        batch.insertAll(disciplines);
        batch.commit();
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }

    @Override
    public void parseBody(final JsonReader reader) throws IOException {
        LocationsParser root = new LocationsParser();
        root.readObject(reader);
        if (root.isLoaded()) {
            storeLocations(root);
        }
    }

    @Override
    public boolean isSuccessful() {
        // Always reports success, and getErrorMessage returns null.
        return true;
    }
}
