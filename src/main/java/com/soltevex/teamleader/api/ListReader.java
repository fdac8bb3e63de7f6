/*
 * Base for readers that fill a list of entities from a reply. isLoaded reports whether the list
 * was read; it starts false, and only subclasses can set it.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.Entity;

import java.util.List;

public abstract class ListReader<T extends Entity> extends JsonObjectReader
{
    private boolean loaded;


    public abstract List<T> getItems();


    protected void setLoaded(final boolean loaded)
    {
        this.loaded = loaded;
    }

    public boolean isLoaded()
    {
        return loaded;
    }
}
