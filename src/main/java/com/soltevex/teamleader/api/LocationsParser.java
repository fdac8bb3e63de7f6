/*
 * The shared LocationParser's end listener adds each finished Location to the list. The reader is
 * marked loaded once the "locations" array closes. A reply without that array therefore leaves
 * isLoaded false, and LocationsRequest checks this before storing anything.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every element of the "locations" array into Location objects, using one LocationParser
 * for all of them.
 */
public class LocationsParser extends ListReader<Location> {
    private List<Location> locations;
    private LocationParser locationParser;

    public LocationsParser() {
        locations = new ArrayList<>();
        locationParser = new LocationParser();
        defineMappings();
    }

    private void defineMappings() {
        // Adding at object end means each Location is complete when listed. Because LocationParser
        // creates a new instance per object, the list entries are separate objects.
        locationParser.setEndListener(new JsonObjectReader.ObjectEndListener() {
            @Override
            public void onObjectEnd(JsonObjectReader parser) {
                locations.add(locationParser.getLocation());
            }
        });

        JsonArrayReader locationsArray = new JsonArrayReader();
        locationsArray.setElementReader(locationParser);
        locationsArray.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(int numRecords, JsonArrayReader parser) {
                // numRecords is ignored, so an empty array still counts as loaded.
                setLoaded(true);
            }
        });
        putArray("locations", locationsArray);
    }

    @Override
    public List<Location> getItems() {
        return locations;
    }
}
