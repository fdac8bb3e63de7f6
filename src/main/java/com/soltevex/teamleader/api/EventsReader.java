/*
 * Gathers the reply's "events" array into a list. One EventParser reads each element, its end
 * listener adds the finished event, and the array end marks the list loaded.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class EventsReader extends ListReader<Event>
{
    private EventParser eventReader;
    private List<Event> events;

    public EventsReader()
    {
        eventReader = new EventParser();
        events = new ArrayList<>();
        defineParser();
    }


    private void defineParser()
    {
        // Read at object end, so the event is complete and not yet replaced by the next element.
        eventReader.setEndListener(new ObjectEndListener() {
            @Override
            public void onObjectEnd(final JsonObjectReader reader)
            {
                events.add(eventReader.getEvent());
            }
        });

        JsonArrayReader arrayReader = new JsonArrayReader();
        arrayReader.setElementReader(eventReader);
        arrayReader.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(final int count, final JsonArrayReader array)
            {
                setLoaded(true);
            }
        });

        putArray("events", arrayReader);
    }


    @Override
    public List<Event> getItems()
    {
        return events;
    }


    /**
     * This is the same list as getItems. It is never cleared here, so repeated reads append to it.
     */
    public List<Event> getEvents()
    {
        return events;
    }
}
