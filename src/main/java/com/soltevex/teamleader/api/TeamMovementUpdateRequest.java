/*
 * Builds a PUT to "api/teamMovements/{id}" whose JSON body carries the movement's fields, with the
 * departure time formatted in UTC as "MM/dd/yyyy HH:mm". It defines no reply parsing of its own.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.net.ApiRequest;

import java.text.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMovementUpdateRequest extends JsonApiRequest {
    public TeamMovementUpdateRequest(final TeamMovement teamMovement) {
        super("api/teamMovements/" + teamMovement.id);
        setMethod(ApiRequest.HttpMethod.PUT);
        DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");
        try {
            // The id goes both into the URL and into the body as "movementId", and numberOfPeople
            // is sent under "totalNumberPeople".
            JSONObject body = new JSONObject()
                .put("movementId", teamMovement.id)
                .put("village", teamMovement.village)
                .put("destination", teamMovement.destination)
                .put("timeDepartVillage", dateFormat.format(teamMovement.timeDepartVillage))
                .put("totalNumberPeople", teamMovement.numberOfPeople)
                .put("transportationMode", teamMovement.transportationMode)
                .put("notes", teamMovement.notes);
            setBody(body);
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and setBody is skipped.
            e.printStackTrace();
        }
    }
}
