/*
 * Collects team movement records from the team_movements array into a list. The element reader's
 * start listener creates a TeamMovement and appends it to movements at once, then the field
 * callbacks fill that current instance in place as its keys are read. movementDate uses a
 * month/day/year pattern, and the four time fields use a month/day/year hour:minute pattern. A
 * value that fails to parse is skipped and its field is not set. When the array ends the parser
 * marks itself loaded through setLoaded, and getItems returns the accumulated list.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TeamMovementParser extends ListReader<TeamMovement> {

    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private TeamMovement movement;
    private List<TeamMovement> movements;

    public TeamMovementParser() {
        // The list is created once per parser and nothing here clears it, so reading the array
        // again appends to the same list.
        movements = new ArrayList<>();
        dateFormat = DateFormatUtils.createFormat("MM/dd/yyyy");
        timeFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");
        bindFields();
    }

    private void bindFields() {

        JsonObjectReader teamMovementReader = new JsonObjectReader();
        teamMovementReader.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader reader) {
                // Appending at object start, before any field is read, means a movement is listed
                // even when some of its fields are absent or fail to parse.
                movement = new TeamMovement();
                movements.add(movement);
            }
        });
        teamMovementReader.putField("teamMovementId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                movement.id = value;
            }
        });
        teamMovementReader.putField("gameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                movement.gamesId = value;
            }
        });
        teamMovementReader.putField("disciplineId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                movement.disciplineId = value;
            }
        });
        teamMovementReader.putField("movementDate", new StringField() {
            @Override
            public void setString(String key, String value) {
                try {
                    // A malformed date is ignored, so movementDate is not set by this callback.
                    movement.movementDate = dateFormat.parse(value);
                } catch (ParseException e) {}
            }
        });
        teamMovementReader.putField("village", new StringField() {
            @Override
            public void setString(String key, String value) {
                movement.village = value;
            }
        });
        teamMovementReader.putField("destination", new StringField() {
            @Override
            public void setString(String key, String value) {
                movement.destination = value;
            }
        });
        teamMovementReader.putField("timeDepartVillage", new StringField() {
            @Override
            public void setString(String key, String value) {
                try {
                    // Times carry minutes only, for example 03/15/2021 14:05.
                    movement.timeDepartVillage = timeFormat.parse(value);
                } catch (ParseException e) {}
            }
        });
        teamMovementReader.putField("timeDepartDestination", new StringField() {
            @Override
            public void setString(String key, String value) {
                try {
                    movement.timeDepartDestination = timeFormat.parse(value);
                } catch (ParseException e) {}
            }
        });
        teamMovementReader.putField("totalNumberPeople", new IntField() {
            @Override
            public void setInt(String key, int value) {
                movement.numberOfPeople = value;
            }
        });
        teamMovementReader.putField("transportationMode", new StringField() {
            @Override
            public void setString(String key, String value) {
                movement.transportationMode = value;
            }
        });
        teamMovementReader.putField("notes", new StringField() {
            @Override
            public void setString(String key, String value) {
                movement.notes = value;
            }
        });
        teamMovementReader.putField("timeModified", new StringField() {
            @Override
            public void setString(String key, String value) {
                try {
                    movement.timeModified = timeFormat.parse(value);
                } catch (ParseException e) {}
            }
        });
        teamMovementReader.putField("timeExported", new StringField() {
            @Override
            public void setString(String key, String value) {
                try {
                    movement.timeExported = timeFormat.parse(value);
                } catch (ParseException e) {}
            }
        });

        JsonArrayReader teamMovementsArray = new JsonArrayReader();
        teamMovementsArray.setElementReader(teamMovementReader);
        teamMovementsArray.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(int count, JsonArrayReader array) {
                // Loaded is signalled once, after the whole array has been read, not per element;
                // count is not used.
                setLoaded(true);
            }
        });

        // The array is bound on this parser itself, so it is read from the team_movements key of
        // the top-level object.
        putArray("team_movements", teamMovementsArray);
    }

    /**
     * Returns the list that parsing keeps filling, so later parsing changes what a caller already
     * holds.
     */
    @Override
    public List<TeamMovement> getItems() { return movements; }
}
