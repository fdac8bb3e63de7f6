/*
 * Builds Location objects from JSON through field callbacks. The start listener creates a fresh
 * Location, and each mapped key writes one property into it. A nested element reader appends a new
 * Discipline to that location for each entry of "disciplines". getLocation returns whichever
 * Location is current, so a caller reads it when the object ends, as LocationsParser does in its
 * end listener.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

/**
 * Maps one location object, including its nested disciplines, into a Location. One instance is
 * reused for every array element.
 */
public class LocationParser extends JsonObjectReader {
    /**
     * The discipline currently being filled; it is replaced at the start of each discipline
     * element.
     */
    private Discipline discipline;
    /**
     * The location currently being filled; it is null before the first object starts and is
     * replaced at each object start.
     */
    private Location location;

    public LocationParser() {
        defineMappings();
    }

    private void defineMappings() {
        setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader parser) {
                // A new Location for each object keeps locations already handed out from being
                // overwritten by the next element.
                location = new Location();
            }
        });
        putField("address", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.address = value;
            }
        });
        putField("latitude", new DoubleField() {
            @Override
            public void setDouble(String key, double value) {
                location.latitude = value;
            }
        });
        putField("locationId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                location.locationId = value;
            }
        });
        // The JSON key is "gameId" but the model field is gamesId; the discipline mapping below
        // does the same.
        putField("gameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                location.gamesId = value;
            }
        });
        putField("locationCategoryId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                location.categoryId = value;
            }
        });
        // The category name and colour arrive under the short keys "locCatName" and "locColor".
        putField("locCatName", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.categoryName = value;
            }
        });
        putField("locColor", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.color = value;
            }
        });
        putField("longitude", new DoubleField() {
            @Override
            public void setDouble(String key, double value) {
                location.longitude = value;
            }
        });
        putField("name", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.name = value;
            }
        });
        putField("notes", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.notes = value;
            }
        });
        putField("phone", new StringField() {
            @Override
            public void setString(String key, String value) {
                location.phone = value;
            }
        });

        JsonArrayReader disciplinesArray = new JsonArrayReader();
        putArray("disciplines", disciplinesArray);

        // A plain JsonObjectReader handles each discipline element. Its callbacks write into this
        // parser's discipline and location fields, so it only works while a location is current.
        JsonObjectReader disciplineParser = new JsonObjectReader();
        disciplinesArray.setElementReader(disciplineParser);
        disciplineParser.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader parser) {
                discipline = new Discipline();
                // The discipline is appended when its object starts, and the later callbacks fill
                // that same object in place. For example,
                // "disciplines":[{"disciplineId":7},{"disciplineId":9}] adds two Disciplines with
                // ids 7 and 9 to the current location. An element with no fields still adds an
                // entry.
                location.getDisciplines().add(discipline);
            }
        });
        disciplineParser.putField("disciplineId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                discipline.disciplineId = value;
            }
        });
        disciplineParser.putField("gameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                discipline.gamesId = value;
            }
        });
        disciplineParser.putField("disciplineName", new StringField() {
            @Override
            public void setString(String key, String value) {
                discipline.name = value;
            }
        });
        disciplineParser.putField("isSpecial", new BooleanField() {
            @Override
            public void setBoolean(String key, boolean b) {
                discipline.special = b;
            }
        });
    }

    /**
     * Returns the Location from the most recent object start, or null if none has started yet.
     * Later callbacks keep filling this same instance until the next object starts.
     */
    public Location getLocation() {
        return location;
    }
}
