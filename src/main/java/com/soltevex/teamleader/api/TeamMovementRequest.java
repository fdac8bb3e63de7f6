/*
 * Builds the JSON body for the api/teamMovements endpoint from a TeamMovement model.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.TeamMovement;

import java.text.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMovementRequest extends JsonApiRequest {

    public TeamMovementRequest(TeamMovement tm) {
        super("api/teamMovements");
        // The movement date uses createFormat with a date-only pattern. The departure time uses
        // createUtcFormat with minutes, the same call and pattern the event parser reads with.
        DateFormat dateFormat = DateFormatUtils.createFormat("MM/dd/yyyy");
        DateFormat timeFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");
        try {
            // org.json drops a key whose put value is null, so any field passed as null is left
            // out of the body rather than sent as JSON null.
            setBody(new JSONObject()
                    .put("disciplineId", tm.disciplineId)
                    .put("dateMovement", dateFormat.format(tm.movementDate))
                    .put("village", tm.village)
                    .put("destination", tm.destination)
                    .put("timeDepartVillage", timeFormat.format(tm.timeDepartVillage))
                    .put("totalNumberPeople", tm.numberOfPeople)
                    .put("transportationMode", tm.transportationMode)
                    .put("notes", tm.notes));
        } catch (JSONException ex) {
            // On JSONException the trace is printed, and this constructor sets no body.
            ex.printStackTrace();
        }
    }

}
