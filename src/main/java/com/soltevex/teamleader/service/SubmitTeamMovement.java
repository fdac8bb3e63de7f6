/*
 * Round-trips a TeamMovement through a submit-team-movement broadcast as ten string extras in a
 * fixed order. toMessage writes the ids, the head count and the three dates as decimal numbers,
 * with each date as epoch milliseconds. The intent constructor parses them back from the same
 * positions into a new TeamMovement.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

import java.util.Date;

public class SubmitTeamMovement {

    private TeamMovement movement;

    public SubmitTeamMovement (TeamMovement movement) {
        this.movement = movement;
    }

    public SubmitTeamMovement(BroadcastIntent intent) {
        String[] params = intent.getExtras();

        movement = new TeamMovement();
        // Positions 0, 1, 2, 5, 6 and 7 must hold decimal numbers or parsing throws
        // NumberFormatException. Positions 3, 4, 8 and 9 are copied as text.
        movement.id = Long.valueOf(params[0]);
        movement.movementDate = new Date(Long.valueOf(params[1]));
        movement.disciplineId = Long.valueOf(params[2]);
        movement.village = params[3];
        movement.destination = params[4];
        movement.timeDepartVillage = new Date(Long.valueOf(params[5]));
        movement.timeDepartDestination = new Date(Long.valueOf(params[6]));
        movement.numberOfPeople = Integer.valueOf(params[7]);
        movement.transportationMode = params[8];
        movement.notes = params[9];
    }

    public TeamMovement getMovement () {
        return movement;
    }

    public BroadcastIntent toMessage () {
        // All three dates must be non-null, since getTime is called on each.
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_SUBMIT_TEAM_MOVEMENT",
                Long.toString(movement.id),
                Long.toString(movement.movementDate.getTime()),
                Long.toString(movement.disciplineId),
                movement.village,
                movement.destination,
                Long.toString(movement.timeDepartVillage.getTime()),
                Long.toString(movement.timeDepartDestination.getTime()),
                Integer.toString(movement.numberOfPeople),
                movement.transportationMode,
                movement.notes);
    }
}
