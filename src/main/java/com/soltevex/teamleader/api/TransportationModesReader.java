/*
 * Builds TransportationMode objects from the "transportation_modes" array of a response. The
 * constructor wires a JsonObjectReader for each element into a JsonArrayReader. The object
 * reader's start listener creates and appends a mode and its field callbacks fill that mode in,
 * while the array reader's end listener marks this reader loaded. Reading a response then drives
 * these callbacks.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "transportation_modes" array into a list. It counts as loaded only once that array
 * closes.
 */
public class TransportationModesReader extends ListReader<TransportationMode> {
    /**
     * Holds only the latest element. Earlier ones remain in modes.
     */
    private TransportationMode mode;
    /**
     * Created once in the constructor and never cleared, so a second response read with the same
     * reader is appended to the first list.
     */
    private List<TransportationMode> modes;

    public TransportationModesReader() {
        modes = new ArrayList<>();
        bindModes();
    }

    private void bindModes() {
        JsonObjectReader modeParser = new JsonObjectReader();
        modeParser.setStartListener(new JsonObjectReader.ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader element) {
                // The new mode is added to the list at object start and then filled in by the
                // field callbacks. Each field therefore writes to the element currently being
                // read.
                mode = new TransportationMode();
                modes.add(mode);
            }
        });
        modeParser.putField("modeName", new JsonObjectReader.StringField() {
            @Override
            public void setString(String name, String value) {
                mode.name = value;
            }
        });
        // The server's "seq" value becomes displayOrder.
        modeParser.putField("seq", new JsonObjectReader.IntField() {
            @Override
            public void setInt(String name, int value) {
                mode.displayOrder = value;
            }
        });
        modeParser.putField("transportationModeId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String name, long value) {
                mode.id = value;
            }
        });

        JsonArrayReader arrayReader = new JsonArrayReader();
        // Every element of the array is handed to modeParser.
        arrayReader.setElementReader(modeParser);
        arrayReader.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(int count, JsonArrayReader array) {
                // Sets loaded only when the array ends. A response without "transportation_modes"
                // leaves the reader not loaded.
                setLoaded(true);
            }
        });

        // This key is snake_case, while the keys inside each entry are camelCase.
        putArray("transportation_modes", arrayReader);
    }

    @Override
    public List<TransportationMode> getItems() {
        // Returns the list itself, not a copy.
        return modes;
    }

}
